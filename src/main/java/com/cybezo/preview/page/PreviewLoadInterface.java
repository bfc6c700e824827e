/*
 * Callbacks a preview page exposes to its load presenter: progress, a ready preview, errors,
 * completion, and starting a load.
 */
package com.cybezo.preview.page;

import com.cybezo.decoder.common.PreviewParams;
import com.cybezo.io.preview.handler.LoadPreviewRequest;

public interface PreviewLoadInterface {
    void onProgress(int progress, String msg);

    void onPreviewReady(PreviewParams previewParams);

    void onError(Exception ex, String msg);

    void startLoad(LoadPreviewRequest previewRequest);

    void onLoadFinished();
}
