package com.cybezo.io.offline.handler;

import com.cybezo.io.encryption.RxEncryption;
import com.cybezo.io.offline.rx.RxOffline;
import com.cybezo.model.transfer.NewOfflineRecord;
import com.cybezo.model.transfer.OfflineState;

import io.reactivex.disposables.Disposable;

/**
 * Runs one offline record: fetches its file and encrypts it, telling the listener of each step on
 * the main thread. After pause or cancel nothing more is told.
 */
public abstract class OfflineHandler {
    protected final NewOfflineRecord record;
    protected final OfflineInternalListener listener;
    protected boolean pause;
    private Disposable disposable;

    public OfflineHandler(NewOfflineRecord record, OfflineInternalListener listener) {
        this.record = record;
        this.listener = listener;
    }

    public void start() {
        pause = false;
    }

    public void cancel() {
        stop();
    }

    public void pause() {
        stop();
    }

    private void stop() {
        pause = true;
        if (disposable != null) {
            disposable.dispose();
        }
    }

    final void setDisposable(Disposable disposable) {
        this.disposable = disposable;
    }

    /**
     * Keeps the download's progress on the record.
     *
     * @return true once the download is complete
     */
    final boolean onDownloadProgress(RxOffline.Progress progress) {
        if (pause) return false;
        if (progress.path != null) {
            record.current = record.total;
            return true;
        }
        record.current = progress.current;
        if (progress.total > 0) {
            record.total = progress.total;
        }
        record.setState(OfflineState.download_update);
        listener.onRecordUpdated(record, false);
        return false;
    }

    /**
     * Keeps the encryption's progress on the record; the last step ends the record, succeeded
     * with its kept file or failed.
     */
    final void onEncryptProgress(RxEncryption.Progress progress) {
        if (pause) return;
        if (progress.exception != null) {
            onFailed(progress.exception);
            return;
        }
        record.encrypted = progress.percent;
        if (progress.path != null) {
            record.fileSaveIn = progress.path;
            record.finishedTime = System.currentTimeMillis();
            record.setState(OfflineState.succeed);
            listener.onRecordUpdated(record, true);
        } else {
            record.setState(OfflineState.encrypt_update);
            listener.onRecordUpdated(record, false);
        }
    }

    final void onFailed(Throwable e) {
        if (pause) return;
        record.exception = e instanceof Exception ? (Exception) e : new Exception(e);
        record.setState(OfflineState.failed);
        listener.onRecordUpdated(record, true);
    }
}
