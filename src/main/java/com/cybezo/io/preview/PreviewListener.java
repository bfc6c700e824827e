package com.cybezo.io.preview;

import com.cybezo.decoder.common.PreviewParams;

/**
 * Hears how the preview load of one file goes (see PreviewHelper.loadPreview).
 */
public interface PreviewListener {
    void onStart();

    /**
     * current counts up to total, which is 100.
     */
    void onProgress(long current, long total);

    void onPreviewReady(PreviewParams params);

    void onError(Exception exception);

    void onCancel();

    void onLoadFinished();
}
