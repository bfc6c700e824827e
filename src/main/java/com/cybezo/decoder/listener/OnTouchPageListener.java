package com.cybezo.decoder.listener;

import android.net.Uri;
import android.view.View;

/**
 * Touches on a preview page that its screen acts on.
 */
public interface OnTouchPageListener {
    void onSingleTap(View view);

    /**
     * A long press on a picture: previewStaticPath is the shown file, uri the same file as a uri.
     */
    void onImageLongPress(View view, String previewStaticPath, Uri uri);

    boolean isBarShowing();
}
