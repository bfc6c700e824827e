package com.cybezo.io.offline.handler;

import com.cybezo.io.encryption.RxEncryption;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Follows a record's download and encryption to its end: each encryption step is kept on the
 * record, and a download failure fails it.
 */
public class FromOfflineObserver implements Observer<RxEncryption.Progress> {
    private final OfflineHandler handler;

    public FromOfflineObserver(OfflineHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onSubscribe(Disposable disposable) {
        handler.setDisposable(disposable);
    }

    @Override
    public void onNext(RxEncryption.Progress progress) {
        handler.onEncryptProgress(progress);
    }

    @Override
    public void onError(Throwable e) {
        handler.onFailed(e);
    }

    @Override
    public void onComplete() {
    }
}
