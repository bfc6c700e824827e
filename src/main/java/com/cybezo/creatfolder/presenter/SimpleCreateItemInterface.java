/*
 * No-op implementation of every CreateItemInterface callback, so a caller can pass it and override
 * only the outcomes it needs. Any callback left as it is drops its result or failure.
 */
package com.cybezo.creatfolder.presenter;

import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;

public class SimpleCreateItemInterface implements CreateItemInterface {
    @Override
    public void onFolderCreated(FolderItem item, SpaceLocation location) {

    }

    @Override
    public void onFileCreated(FileItem item, SpaceLocation location, CreateType type) {

    }

    @Override
    public void onCreateFailed(Exception exception, String name, CreateType type) {

    }
}
