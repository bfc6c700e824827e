package com.cybezo.io.offline.handler;

/**
 * The end of a record that started from its preview: as FromOfflineObserver.
 */
public class FromPreviewObserver extends FromOfflineObserver {

    public FromPreviewObserver(OfflineHandler handler) {
        super(handler);
    }
}
