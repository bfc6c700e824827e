package com.cybezo.io.upload.handler;

import com.cybezo.model.transfer.NewUploadRecord;

/**
 * How an upload handler tells UploadHelper, on the main thread, what became of its record.
 */
public interface UploadInternalListener {

    void onRecordAdded(NewUploadRecord record);

    void onRecordFailed(NewUploadRecord record, Exception e);

    /**
     * @param isWaiting whether the record went back to wait for its turn
     */
    void onRecordStateChanged(NewUploadRecord record, boolean isWaiting);

    void onRecordProgress(NewUploadRecord record);

    void onRecordCompleted(NewUploadRecord record);

    void onRecordDeleted(NewUploadRecord record);
}
