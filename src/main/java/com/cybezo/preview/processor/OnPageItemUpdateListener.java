package com.cybezo.preview.processor;

import com.cybezo.model.item.FileItem;

/**
 * How updating the offline copy of a previewed file goes (see UpdateEventPresenter).
 */
public interface OnPageItemUpdateListener {
    void onItemUpdateStart(FileItem item);

    /**
     * refreshed is false when the file was already the latest version.
     */
    void onItemUpdated(FileItem item, boolean refreshed);

    void onItemUpdateFailed(FileItem item);
}
