package com.cybezo.model.transfer;

/**
 * The states of an upload, from queued (wait) to one of the ends.
 */
public enum UploadState {
    wait,
    ready,
    uploading,
    waiting_for_net,
    paused,
    failed,
    canceled,
    succeed;

    /**
     * No longer in the queue: done, failed, canceled or paused, so the queue goes on past it.
     */
    public static boolean isFinished(UploadState state) {
        return state == succeed || state == failed || state == canceled || state == paused;
    }

    public static boolean isWaiting(UploadState state) {
        return state == wait;
    }

    public static boolean isReady(UploadState state) {
        return state == ready;
    }

    public static boolean isExecuting(UploadState state) {
        return state == uploading;
    }

    public static boolean isWaitingForNet(UploadState state) {
        return state == waiting_for_net;
    }

    public static boolean isPaused(UploadState state) {
        return state == paused;
    }

    public static boolean isFailed(UploadState state) {
        return state == failed;
    }
}
