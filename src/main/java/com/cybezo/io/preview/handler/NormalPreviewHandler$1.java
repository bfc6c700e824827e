package com.cybezo.io.preview.handler;

import com.cybezo.model.item.FileItem;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Handles a Boolean check result. True passes the request key and the item's version key to
 * onCheckPassed; false calls onCheckFailed.
 */
class NormalPreviewHandler$1 implements Observer {
    final NormalPreviewHandler handler;
    final String requestKey;
    final FileItem url;


    NormalPreviewHandler$1(NormalPreviewHandler handler, String requestKey, FileItem fileItem) {
        this.handler = handler;
        this.requestKey = requestKey;
        this.url = fileItem;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(Object aBoolean) {
        handleResult((Boolean) aBoolean);
    }

    @Override
    public void onError(Throwable e) {
        // Errors reach the listener as Exception; the cast requires the Throwable to be one.
        this.handler.listener.onError(this.handler.request, (Exception) e);
    }

    @Override
    public void onComplete() {
    }

    public void handleResult(Boolean result) {
        if (result) {
            this.handler.onCheckPassed(this.requestKey, this.url.getFile_version_key());
        } else {
            this.handler.onCheckFailed();
        }
    }
}
