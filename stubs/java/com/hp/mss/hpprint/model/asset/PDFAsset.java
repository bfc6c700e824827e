package com.hp.mss.hpprint.model.asset;

import android.net.Uri;

/**
 * Stand-in for the print SDK's PDF: the content uri of the document.
 */
public class PDFAsset {
    private final Uri uri;
    private final boolean deleteAfterPrint;

    public PDFAsset(Uri uri, boolean deleteAfterPrint) {
        this.uri = uri;
        this.deleteAfterPrint = deleteAfterPrint;
    }

    public Uri getUri() {
        return uri;
    }
}
