package com.cybezo.decoder;

import com.cybezo.decoder.common.PreviewParams;
import com.cybezo.decoder.listener.OnPreviewStateListener;
import com.cybezo.decoder.listener.OnTouchPageListener;

/**
 * A viewer of one preview page: it shows the file its PreviewParams name and tells the page about
 * taps and its state.
 */
public interface Previewable {

    /**
     * Shows the file; true when the viewer took it.
     */
    boolean loadPreview(PreviewParams params);

    /**
     * What loadPreview last showed, or null before.
     */
    PreviewParams getPreviewParams();

    void setOnTouchPageListener(OnTouchPageListener listener);

    void setOnPreviewStateListener(OnPreviewStateListener listener);

    int getPageCount();

    /**
     * The page shown, counted from 1.
     */
    default int getCurrentPage() {
        return 1;
    }

    /**
     * The path of the 2048-pixel image shown, or null while the viewer shows none.
     */
    default String getHdImage() {
        return null;
    }
}
