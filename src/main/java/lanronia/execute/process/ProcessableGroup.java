package lanronia.execute.process;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import lanronia.execute.TaskBuilder;

public class ProcessableGroup<T> extends Processable {
    /**
     * -2 until addProcessables sets -3. ProcessableGroup$1 delivers in insertion order only when
     * the state is -3.
     */
    int state = -2;
    LinkedHashMap<Long, BaseProcessable<T>> processables = new LinkedHashMap<>();
    LinkedHashMap<Long, T> results = new LinkedHashMap<>();
    LinkedList<Long> order = new LinkedList<>();
    /**
     * The zero-length array serves only as a monitor.
     */
    byte[] lock = new byte[0];

    static void accessDrainResults(ProcessableGroup group, long nextId) {
        group.drainResults(nextId);
    }

    // Hands the ready results to their processables in the order they were added.
    private void drainResults(long nextId) {
        // Stops at the first id without a result. Later results wait until it arrives, and
        // recursion depth equals the run of consecutive ready ids.
        if (results.containsKey(nextId)) {
            BaseProcessable<T> processable = processables.get(nextId);
            processable.onProcessed(processable.getParam(), results.get(nextId));
            // Drops the head of order, which is the id just delivered.
            order.poll();
            Long next = order.peekFirst();
            if (next != null)
                drainResults(next);
        }
    }

    /**
     * True for an empty group.
     */
    final boolean allResultsReady() {
        for (BaseProcessable<T> processable : processables.values()) {
            if (!results.containsKey(processable.getId()))
                return false;
        }
        return true;
    }

    protected void onError(Exception e) {

    }

    public void postResult(T... results) {
        System.out.println("=================>>>> postResult results" + results.length);
    }

    public void addProcessables(BaseProcessable<T>... processInBackground) {
        for (BaseProcessable<T> processable : processInBackground) {
            long id = processable.getId();
            processables.put(id, processable);
            order.add(id);
        }
        state = -3;
    }

    @Override
    public void run() {
        prepare();
        for (BaseProcessable<T> processable : processables.values()) {
            ProcessableGroup$1 entity = new ProcessableGroup$1(this, processable);
            TaskBuilder.getInstance().execute(entity);
        }
        // Runs right after scheduling, before any child finishes. The collected results arrive
        // later through ProcessableGroup$1.
        onFinished(null);
    }
}
