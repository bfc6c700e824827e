/*
 * Hands each BaseProcessable to one cached thread pool, held by a single static instance, so every
 * task starts at once.
 */
package lanronia.execute;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lanronia.execute.process.BaseProcessable;

/**
 * Runs processables on a shared thread pool.
 */
public class TaskBuilder {
    private static final TaskBuilder instance = new TaskBuilder();

    /**
     * Starts a new thread whenever none is idle; nothing here shuts it down.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static TaskBuilder getInstance() {
        return instance;
    }

    public <T> void execute(BaseProcessable<T> processable) {
        executor.execute(processable);
    }
}
