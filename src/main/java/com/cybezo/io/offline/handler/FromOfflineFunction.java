/*
 * Turns a download's progress item into the encryption of the saved file at targetPath; the
 * progress item itself is not read, only whether its handler was paused or canceled.
 */
package com.cybezo.io.offline.handler;

import com.cybezo.io.encryption.RxEncryption;
import com.cybezo.io.offline.rx.RxOffline;
import com.cybezo.model.item.FileItem;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

/**
 * Encrypts the downloaded file at targetPath with the item's version key.
 */
public class FromOfflineFunction implements Function<RxOffline.Progress, Observable<RxEncryption.Progress>> {
    private final OfflineHandler handler;
    private final String targetPath;
    private final FileItem item;

    public FromOfflineFunction(OfflineHandler handler, String targetPath, FileItem item) {
        this.handler = handler;
        this.targetPath = targetPath;
        this.item = item;
    }

    @Override
    public Observable<RxEncryption.Progress> apply(RxOffline.Progress progress) {
        // The handler's pause or cancel sets handler.pause; an empty Observable then completes at
        // once, so nothing is encrypted and no progress reaches the record.
        if (handler.pause) {
            return Observable.empty();
        }
        return new RxEncryption().encrypt(targetPath, item.file_version_key);
    }
}
