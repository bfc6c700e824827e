package com.cybezo.io.preview.rx;

/**
 * The playable representation of an audio or video file.
 */
public class RxMediaPreview extends RxFilePreview {

    public static class Builder extends RxFilePreview.Builder {
        public Builder() {
            super(new RxMediaPreview());
        }
    }
}
