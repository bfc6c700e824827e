package com.cybezo.model.transfer;

/**
 * The states of an offline copy: queued (wait), then the preview, the download and the encryption
 * of the file, then one of the ends.
 */
public enum OfflineState {
    wait,
    ready,
    preview_generating,
    download_update,
    encrypt_update,
    waiting_for_net,
    paused,
    failed,
    succeed;

    public static boolean isWaiting(OfflineState state) {
        return state == wait;
    }

    public static boolean isReady(OfflineState state) {
        return state == ready;
    }

    public static boolean isExecuting(OfflineState state) {
        return state == preview_generating || state == download_update || state == encrypt_update;
    }

    public static boolean isWaitingForNet(OfflineState state) {
        return state == waiting_for_net;
    }

    public static boolean isPaused(OfflineState state) {
        return state == paused;
    }

    public static boolean isFailed(OfflineState state) {
        return state == failed;
    }

    public static boolean isSucceed(OfflineState state) {
        return state == succeed;
    }
}
