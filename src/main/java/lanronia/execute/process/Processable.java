package lanronia.execute.process;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A unit of background work run by TaskBuilder. Each instance gets its own id, and carries the
 * ProcessParam it was bound to (an empty one until bound).
 */
public abstract class Processable implements Runnable {
    private static final AtomicLong ids = new AtomicLong();

    private final long id = ids.incrementAndGet();
    private ProcessParam param = new ProcessParam();
    private volatile boolean cancelled;

    public long getId() {
        return id;
    }

    public ProcessParam getParam() {
        return param;
    }

    public Processable bindParam(ProcessParam param) {
        this.param = param != null ? param : new ProcessParam();
        return this;
    }

    protected void prepare() {
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    protected void onFinished(Object result) {
    }
}
