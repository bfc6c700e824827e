/*
 * Each call names the LoadPreviewRequest it reports on, and a handler calls it from whatever
 * thread its work runs on.
 */
package com.cybezo.io.preview.handler;

import com.cybezo.decoder.common.PreviewParams;

/**
 * How a PreviewHandler reports its request; progress counts to 100.
 */
public interface PreviewInternalListener {
    void onStart(LoadPreviewRequest request);

    /**
     * PreviewHandler.succeed sends 100 of 100 just before onSuccess; server steps before that stay
     * at or below 40.
     */
    void onProgress(LoadPreviewRequest request, int current, int total);

    void onSuccess(LoadPreviewRequest request, PreviewParams params);

    void onError(LoadPreviewRequest request, Exception exception);

    void onCancel(LoadPreviewRequest request);
}
