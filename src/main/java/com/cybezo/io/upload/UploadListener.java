package com.cybezo.io.upload;

import com.cybezo.model.transfer.NewUploadRecord;

/**
 * Told how the uploads of UploadHelper go, on the main thread. Registered with
 * UploadHelper.addUploadListener under a tag.
 */
public interface UploadListener {

    /**
     * The record joined the queue (or joined it again, for a retry).
     */
    void onUploadAdded(NewUploadRecord record);

    /**
     * The record's upload began, or goes on.
     */
    void onUploadStarted(NewUploadRecord record);

    /**
     * The record waits its turn again, for example for the network to return.
     */
    void onUploadWaiting(NewUploadRecord record);

    /**
     * Bytes went out: current and total of the record changed.
     */
    void onUploadProgress(NewUploadRecord record);

    void onUploadPaused(NewUploadRecord record);

    void onUploadFailed(NewUploadRecord record, Exception e);

    /**
     * The server has the file: the record's fileItem is the uploaded file.
     */
    void onUploadSucceed(NewUploadRecord record);

    void onUploadCanceled(NewUploadRecord record);

    void onUploadDeleted(NewUploadRecord record);
}
