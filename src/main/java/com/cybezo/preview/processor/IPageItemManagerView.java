/*
 * Callbacks that report a file item's failure or change to a page.
 */
package com.cybezo.preview.processor;

import com.cybezo.model.item.FileItem;

public interface IPageItemManagerView {
    boolean onItemError(FileItem item, Exception ex);

    void onItemChanged(FileItem item);
}
