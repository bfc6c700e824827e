package com.cybezo.model.item;

import com.coredata.annotation.Entity;
import com.coredata.annotation.Key;

/**
 * The preview mode the user chose for a file, kept by file id (the CoreData key).
 */
@Entity
public class ItemPreviewType {
    @Key
    public long fileId;
    public PreviewType.Container container;

    /**
     * The mode of a file's first switch: away from the app's own viewer, to the web.
     */
    public static ItemPreviewType def(long fileId) {
        ItemPreviewType previewType = new ItemPreviewType();
        previewType.fileId = fileId;
        previewType.container = PreviewType.Container.web;
        return previewType;
    }

    public void changeMode() {
        container = container == PreviewType.Container.web ? PreviewType.Container._native : PreviewType.Container.web;
    }
}
