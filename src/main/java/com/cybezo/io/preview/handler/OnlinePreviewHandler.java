package com.cybezo.io.preview.handler;

import com.cybezo.decoder.common.PreviewParams;
import com.cybezo.io.preview.PreviewUtils;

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
        preview.observe().subscribe(new OnlinePreviewHandler$1(this));
    }

    PreviewParams createParams(String path) {
        return new PreviewParams(path, request.getKind(), null);
    }
}
