package com.cybezo.model.item;

import java.io.Serializable;

/**
 * How a file is previewed.
 */
public class PreviewType {

    /**
     * The kind of preview the server makes of a file (a FileItem's preview_category); image_64,
     * image_1024 and image_2048 are images of that size.
     */
    public enum Category {
        image,
        image_64,
        image_1024,
        image_2048,
        pdf,
        pdf_enc,
        video,
        audio,
        compress,
        wopi,
        yiqixie,
        other,
    }

    /**
     * Where a preview shows: in a web page or in the app's own viewer.
     */
    public enum Container {
        web,
        _native,
    }

    public static class PreviewStatusResponse implements Serializable {
        public boolean is_watermark;
    }
}
