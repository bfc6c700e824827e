/*
 * Loads a preview that is shown as a web page. start builds the RxPreview for the request and
 * feeds its bullets to PreviewBulletObserver, which reports to the handler's listener. Bullet 1
 * reports the start at 20 of 100. Bullet 3 reports 100 and then success, with the page's url as
 * the path. Any other bullet type, such as 2, is passed over, and an error from the stream goes to
 * the listener's onError.
 */
package com.cybezo.io.preview.handler;

import com.cybezo.decoder.common.PreviewParams;
import com.cybezo.io.preview.PreviewBullet;
import com.cybezo.io.preview.PreviewUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Previews shown in a web page (wopi, yiqixie): the server hands the page's url.
 */
public class OnlinePreviewHandler extends PreviewHandler {
    public OnlinePreviewHandler(LoadPreviewRequest request) {
        super(request);
    }

    @Override
    public void start() {
        preview = PreviewUtils.createPreview(request.getFileItem(), request.getKind(), request.getReviewId(), request.fileVersion);
        preview.observe().subscribe(new PreviewBulletObserver(this));
    }

    /**
     * The path here is the page's url, not a file on the device, and no extra params are added.
     */
    PreviewParams createParams(String path) {
        return new PreviewParams(path, request.getKind(), null);
    }

    private static class PreviewBulletObserver implements Observer {
        final OnlinePreviewHandler onlinePreviewHandler;


        PreviewBulletObserver(OnlinePreviewHandler onlinePreviewHandler) {
            this.onlinePreviewHandler = onlinePreviewHandler;
        }

        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onNext(Object bullet) {
            handleBullet((PreviewBullet) bullet);
        }

        @Override
        public void onError(Throwable e) {
            this.onlinePreviewHandler.listener.onError(this.onlinePreviewHandler.request, (Exception) e);
        }

        @Override
        public void onComplete() {
        }

        public void handleBullet(PreviewBullet previewBullet) {
            // Unlike requestRepresentation, no counter is kept here, so progress jumps from 20
            // straight to 100.
            switch (previewBullet.getType()) {
                case 1:
                    this.onlinePreviewHandler.listener.onStart(this.onlinePreviewHandler.request);
                    this.onlinePreviewHandler.listener.onProgress(this.onlinePreviewHandler.request, 20, 100);
                    return;
                case 3:
                    this.onlinePreviewHandler.listener.onProgress(this.onlinePreviewHandler.request, 100, 100);
                    // For an online preview, bullet 3's data is the url as a String, as
                    // PreviewBullet describes.
                    String path = (String) previewBullet.getData();
                    this.onlinePreviewHandler.listener.onSuccess(this.onlinePreviewHandler.request, this.onlinePreviewHandler.createParams(path));
                    return;
                default:
                    return;
            }
        }
    }
}
