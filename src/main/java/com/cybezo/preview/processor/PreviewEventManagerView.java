/*
 * Item-event callbacks, plus a lookup of a file item's preview fragment and a switch of its
 * preview mode.
 */
package com.cybezo.preview.processor;

import com.cybezo.folderlist.callback.IItemEventUpdate;
import com.cybezo.model.item.FileItem;
import com.cybezo.preview.page.BasePreviewLoadFragment;

public interface PreviewEventManagerView extends IItemEventUpdate {
    BasePreviewLoadFragment getPreviewFragment(FileItem fileItem);

    void switchPreviewMode(FileItem item);
}
