package com.cybezo.io.preview.rx;

import com.cybezo.io.preview.PreviewBullet;

import io.reactivex.Observable;

/**
 * A preview request to the server, as the PreviewBullets it sends.
 */
public interface RxPreview {
    Observable<PreviewBullet> observe();

    void cancel();
}
