package com.cybezo.io.upload;

/**
 * Told on the main thread how many uploads wait, run and failed, whenever the queue changes.
 */
public interface UploadQueueListener {

    void onQueueChanged(int waitingCount, int activeCount, int failedCount);
}
