/*
 * Runs a set of BaseProcessable children and gathers their results. addProcessables records each
 * child by id along with its position in an order list, and run wraps every child in a
 * ResultCollectingEntity and submits it to TaskBuilder. As each wrapper finishes, it stores its
 * result and hands any ready results at the head of the order to the children's onProcessed. Once
 * every child has a result, it posts them all in insertion order and calls onFinished with the
 * result map. The maps and the order list are shared by all the wrappers.
 */
package lanronia.execute.process;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import lanronia.execute.TaskBuilder;

public class ProcessableGroup<T> extends Processable {
    /**
     * -2 until addProcessables sets -3. ResultCollectingEntity delivers in insertion order only when
     * the state is -3.
     */
    int state = -2;
    LinkedHashMap<Long, BaseProcessable<T>> processables = new LinkedHashMap<>();
    LinkedHashMap<Long, T> results = new LinkedHashMap<>();
    LinkedList<Long> order = new LinkedList<>();
    byte[] lock = new byte[0];

    static void accessDrainResults(ProcessableGroup group, long nextId) {
        group.drainResults(nextId);
    }

    // Hands the ready results to their processables in the order they were added.
    private void drainResults(long nextId) {
        // Stops at the first head without a result, so an early finisher waits its turn. With
        // order [1,2], if 2 arrives first nothing is delivered; when 1 arrives, 1 and then 2 are
        // delivered.
        if (results.containsKey(nextId)) {
            BaseProcessable<T> processable = processables.get(nextId);
            processable.onProcessed(processable.getParam(), results.get(nextId));
            // Callers always pass the head of order, so this removes exactly nextId.
            order.poll();
            Long next = order.peekFirst();
            if (next != null)
                drainResults(next);
        }
    }

    /**
     * Yields true for an empty group.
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

    /**
     * A repeated id replaces the earlier child in the map but is added to order a second time.
     */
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
            ResultCollectingEntity entity = new ResultCollectingEntity(this, processable);
            TaskBuilder.getInstance().execute(entity);
        }
        // Runs right after scheduling, before any child finishes. The collected results arrive
        // later through ResultCollectingEntity.
        onFinished(null);
    }

    private static class ResultCollectingEntity extends GroupEntity {

        final ProcessableGroup group;

        ResultCollectingEntity(ProcessableGroup group, BaseProcessable processable) {
            super(processable);
            this.group=group;
        }

        @Override
        protected void onError(Exception e) {
            super.onError(e);
            group.onError(e);
        }

        @Override
        protected synchronized void onProcessed(ProcessParam param, Object result) {
            long id = getProcessable().getId();
            group.results.put(id, result);
            if (group.state == -3) {
                if (group.order.indexOf(id) != -1)
                    ProcessableGroup.accessDrainResults(group, (Long) group.order.peekFirst());
            } else {
                // Before addProcessables has run, the result is stored but the id is dropped from
                // ordered delivery.
                group.order.remove(id);
            }
            synchronized (group.lock) {
                // The size check keeps a group whose results were already cleared from posting
                // again.
                if (group.allResultsReady() && group.results.size() > 0) {
                    List<Object> orderedResults = new ArrayList<>();
                    for (Object bt : group.processables.values()) {
                        orderedResults.add(group.results.get(((BaseProcessable) bt).getId()));
                    }
                    group.postResult(orderedResults.toArray());
                    group.onFinished(group.results);
                    // Clearing makes allResultsReady false again, so a later arrival cannot repeat
                    // the post.
                    group.results.clear();
                }
            }
        }
    }

    /**
     * The child's background work runs through the wrapper's own run, so the wrapper's onProcessed
     * and onError receive the outcome instead of the child's.
     */
    private abstract static class GroupEntity<T> extends BaseProcessable<T> {
        BaseProcessable<T> processable;

        GroupEntity(@NonNull BaseProcessable<T> processable) {
            if (processable == null)
                throw new NullPointerException("processable");
            this.processable = processable;
            // Copies the child's param so that run passes it into processInBackground.
            withParam(processable.getParam());
        }

        @Override
        protected T processInBackground(ProcessParam param) throws IOException {
            return processable.processInBackground(param);
        }

        public BaseProcessable<T> getProcessable() {
            return processable;
        }
    }
}
