/*
 * Receives the outcome of a create request: the new folder and its location, the new online file
 * with its location and type, or the failure with the name and type that were attempted.
 */
package com.cybezo.creatfolder.presenter;

import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;

public interface CreateItemInterface {
    void onFolderCreated(FolderItem item, SpaceLocation location);

    void onFileCreated(FileItem item, SpaceLocation location, CreateType type);

    void onCreateFailed(Exception exception, String name, CreateType type);
}
