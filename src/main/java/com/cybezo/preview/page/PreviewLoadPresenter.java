/*
 * Bridges the shared preview helper to a page. load remembers the request and hands it, with one
 * shared listener, to the helper; the listener turns the helper's callbacks into
 * PreviewLoadInterface calls. cancel stops the helper's work for the last requested file item, if
 * there is one.
 */
package com.cybezo.preview.page;

import android.support.annotation.NonNull;

import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.base.framework.eventprocesser.BaseEventPresenter;
import com.cybezo.decoder.common.PreviewParams;
import com.cybezo.io.preview.PreviewHelper;
import com.cybezo.io.preview.PreviewListener;
import com.cybezo.io.preview.SimplePreviewListener;
import com.cybezo.io.preview.handler.LoadPreviewRequest;
import com.cybezo.zjut.R;

public class PreviewLoadPresenter extends BaseEventPresenter {
    PreviewLoadInterface view;
    /**
     * Volatile, so a cancel on another thread sees the latest request set by load.
     */
    private volatile LoadPreviewRequest currentRequest;


    public PreviewLoadPresenter(@NonNull BasePageInterface basePageInterface, @NonNull PreviewLoadInterface view) {
        super(basePageInterface);
        this.view = view;
    }

    private PreviewListener listener = new SimplePreviewListener() {
        @Override
        public void onProgress(long currentProgress, long totalProgress) {
            // Only the current count is passed on, cast to int, and the total is ignored: 40 of
            // 200 is reported as 40.
            view.onProgress((int) currentProgress, getString(R.string.loading));
        }

        @Override
        public void onPreviewReady(PreviewParams previewParams) {
            // Progress is forced to 100 before the ready call, so the view ends at completion even
            // if the last progress event was lower.
            view.onProgress(100, getString(R.string.loading));
            view.onPreviewReady(previewParams);
        }

        @Override
        public void onError(Exception ex) {
            // Errors reach the view with an empty message.
            view.onError(ex, "");
        }

        @Override
        public void onLoadFinished() {
            view.onLoadFinished();
        }
    };

    public void load(LoadPreviewRequest previewRequest) {
        this.currentRequest = previewRequest;
        PreviewHelper.instance.loadPreview(previewRequest, listener);
    }

    public void cancel() {
        if (currentRequest != null) {
            PreviewHelper.instance.cancelPreview(currentRequest.getFileItem());
        }
    }

}
