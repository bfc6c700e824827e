package com.cybezo.io.preview.rx;

/**
 * Whether the server can list a zip archive's entries.
 */
public class RxZipPreview extends RxFilePreview {

    public static class Builder extends RxFilePreview.Builder {
        public Builder() {
            super(new RxZipPreview());
        }
    }
}
