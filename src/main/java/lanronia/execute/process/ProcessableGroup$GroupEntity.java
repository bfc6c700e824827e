package lanronia.execute.process;

import android.support.annotation.NonNull;

import java.io.IOException;

abstract class ProcessableGroup$GroupEntity<T> extends BaseProcessable<T> {
    BaseProcessable<T> processable;

    ProcessableGroup$GroupEntity(@NonNull BaseProcessable<T> processable) {
        if (processable == null)
            throw new NullPointerException("processable");
        this.processable = processable;
        // Takes the wrapped processable's param so run() hands the same param to it.
        withParam(processable.getParam());
    }

    @Override
    protected T processInBackground(ProcessParam param) throws IOException {
        // Only the background work is delegated. Subclasses decide onProcessed.
        return processable.processInBackground(param);
    }

    public BaseProcessable<T> getProcessable() {
        return processable;
    }
}
