package lanronia.execute.process;

import java.util.ArrayList;
import java.util.List;

class ProcessableGroup$1 extends ProcessableGroup$GroupEntity {

    final ProcessableGroup group;

    ProcessableGroup$1(ProcessableGroup group, BaseProcessable processable) {
        super(processable);
        this.group=group;
    }

    @Override
    protected void onError(Exception e) {
        super.onError(e);
        group.onError(e);
    }

    /**
     * Locks only this entity, not the group. group.lock guards the completion check.
     */
    @Override
    protected synchronized void onProcessed(ProcessParam param, Object result) {
        long id = getProcessable().getId();
        group.results.put(id, result);
        if (group.state == -3) {
            // Draining always starts at the head of order, so a result arriving early waits for
            // earlier ids.
            if (group.order.indexOf(id) != -1)
                ProcessableGroup.accessDrainResults(group, (Long) group.order.peekFirst());
        } else {
            group.order.remove(id);
        }
        synchronized (group.lock) {
            // The size check plus clear() below make one full batch complete only once.
            if (group.allResultsReady() && group.results.size() > 0) {
                List<Object> orderedResults = new ArrayList<>();
                // Collects results in the order the processables were added.
                for (Object bt : group.processables.values()) {
                    orderedResults.add(group.results.get(((BaseProcessable) bt).getId()));
                }
                group.postResult(orderedResults.toArray());
                group.onFinished(group.results);
                group.results.clear();
            }
        }
    }
}
