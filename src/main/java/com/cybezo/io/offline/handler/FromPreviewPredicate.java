package com.cybezo.io.offline.handler;

/**
 * The download step of a record that started from its preview: as FromOfflinePredicate.
 */
public class FromPreviewPredicate extends FromOfflinePredicate {

    public FromPreviewPredicate(OfflineHandler handler) {
        super(handler);
    }
}
