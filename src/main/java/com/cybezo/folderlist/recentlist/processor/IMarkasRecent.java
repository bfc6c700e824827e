package com.cybezo.folderlist.recentlist.processor;

import com.cybezo.model.item.FileItem;

/**
 * Hears whether a file made it into the user's recently used files.
 */
public interface IMarkasRecent {
    void onMarkSuccess(FileItem item);

    void onMarkFailed(FileItem item, Exception e);
}
