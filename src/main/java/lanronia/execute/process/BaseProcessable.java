/*
 * Runs one typed unit of work: run calls prepare, computes a result in processInBackground, passes
 * it to onProcessed and routes any exception to onError, then calls onFinished in every case.
 */
package lanronia.execute.process;

import android.support.annotation.NonNull;

import java.io.IOException;

public abstract class BaseProcessable<T> extends Processable {
    protected void onError(Exception e) {
    }

    protected abstract T processInBackground(ProcessParam param) throws IOException;

    protected abstract void onProcessed(ProcessParam param, @NonNull T result);

    public BaseProcessable<T> withParam(ProcessParam param) {
        return (BaseProcessable<T>) super.bindParam(param);
    }

    @Override
    public Processable bindParam(ProcessParam param) {
        // Delegates to withParam, which calls the parent's bindParam, so both entry points bind
        // the same way.
        return withParam(param);
    }

    @Override
    public void run() {
        T result = null;
        try {
            prepare();
            if (!Thread.currentThread().isInterrupted() && !isCancelled())
                result = processInBackground(getParam());
            // Checked again so a cancel or interrupt during the background work suppresses
            // onProcessed.
            if (!Thread.currentThread().isInterrupted() && !isCancelled()) {
                onProcessed(getParam(), result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            onError(e);
        }
        // Outside the try, so it also runs after an error or a skipped step, receiving null then.
        onFinished(result);
    }
}
