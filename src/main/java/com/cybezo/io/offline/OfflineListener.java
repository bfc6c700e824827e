package com.cybezo.io.offline;

import com.cybezo.model.transfer.NewOfflineRecord;

/**
 * Told how the offline downloads of OfflineHelper go, on the main thread. Registered with
 * OfflineHelper.addListener under a tag.
 */
public interface OfflineListener {

    /**
     * The record joined the queue (or joined it again, for a retry).
     */
    void onOfflineAdded(NewOfflineRecord record);

    /**
     * The record left the queue and its handler started.
     */
    void onOfflineStarted(NewOfflineRecord record);

    /**
     * The server is still making the file's preview.
     */
    void onOfflinePreviewGenerating(NewOfflineRecord record);

    /**
     * Bytes arrived: current and total of the record changed.
     */
    void onOfflineProgress(NewOfflineRecord record);

    /**
     * The downloaded file is being encrypted: encrypted of the record changed.
     */
    void onOfflineEncrypting(NewOfflineRecord record);

    void onOfflinePaused(NewOfflineRecord record);

    /**
     * The network went away while the record was queued or running; it goes on when it returns.
     */
    void onOfflineWaitingForNet(NewOfflineRecord record);

    void onOfflineFailed(NewOfflineRecord record, Exception e);

    /**
     * The copy is kept: the record succeeded and its NewOfflineItem is stored.
     */
    void onOfflineFinished(NewOfflineRecord record);

    /**
     * The record was stopped and left the queue.
     */
    void onOfflineCancelled(NewOfflineRecord record);
}
