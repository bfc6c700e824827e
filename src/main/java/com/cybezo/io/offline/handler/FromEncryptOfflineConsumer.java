package com.cybezo.io.offline.handler;

import com.cybezo.io.encryption.RxEncryption;

import io.reactivex.functions.Consumer;

/**
 * Keeps each encryption step of an already downloaded record on it, to its end.
 */
public class FromEncryptOfflineConsumer implements Consumer<RxEncryption.Progress> {
    private final OfflineHandler handler;

    public FromEncryptOfflineConsumer(OfflineHandler handler) {
        this.handler = handler;
    }

    @Override
    public void accept(RxEncryption.Progress progress) {
        handler.onEncryptProgress(progress);
    }
}
