package com.cybezo.io.preview.handler;

import com.cybezo.api.ZipFileApi;
import com.cybezo.model.preview.Representation;
import com.cybezo.model.zip.ZipPreviewParams;
import com.cybezo.net.scene.NetEngine;

/**
 * Zip archives: once the server can show the archive, its first page of entries is fetched and
 * handed on in ZipPreviewParams.
 */
public class ZipFilePreviewHandler extends PreviewHandler {

    public ZipFilePreviewHandler(LoadPreviewRequest request) {
        super(request);
    }

    @Override
    public void start() {
        requestRepresentation();
    }

    @Override
    void onGenerated(Representation representation) throws Exception {
        ZipPreviewParams params = new ZipPreviewParams();
        params.item = request.getFileItem();
        params.fileVersion = request.fileVersion;
        params.reviewId = request.getReviewId();
        params.firstResponse = NetEngine.request(ZipFileApi.Companion.getZipFileList(params.item.id,
                params.fileVersion == null ? 0L : params.fileVersion.id, params.reviewId, 0L, 1)).execute();
        succeed(null, params);
    }
}
