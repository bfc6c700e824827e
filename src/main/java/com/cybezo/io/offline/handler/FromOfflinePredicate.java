package com.cybezo.io.offline.handler;

import com.cybezo.io.offline.rx.RxOffline;

import io.reactivex.functions.Predicate;

/**
 * Keeps each download step on the handler's record and lets only the completed download through.
 */
public class FromOfflinePredicate implements Predicate<RxOffline.Progress> {
    private final OfflineHandler handler;

    public FromOfflinePredicate(OfflineHandler handler) {
        this.handler = handler;
    }

    @Override
    public boolean test(RxOffline.Progress progress) {
        return handler.onDownloadProgress(progress);
    }
}
