package com.cybezo.io.preview.handler;

import com.cybezo.model.preview.Representation;

/**
 * Audio and video: the offline copy when there is one, else the server's made preview, played
 * from its url.
 */
public class MediaPreviewHandler extends PreviewHandler {

    public MediaPreviewHandler(LoadPreviewRequest request) {
        super(request);
    }

    @Override
    public void start() {
        String offlineCopy = findOfflineCopy();
        if (offlineCopy != null) {
            succeed(offlineCopy, null);
        } else {
            requestRepresentation();
        }
    }

    @Override
    void onGenerated(Representation representation) {
        succeed(representation.download_url, null);
    }
}
