/*
 * Stores a file kept for offline use as an entity keyed by fileId. create copies transfer state
 * from a NewOfflineRecord and takes the key and version key from the record's file item. equals
 * compares the attached FileItem objects rather than the key, and flags such as ignoreNewVersion
 * travel with the stored item.
 */
package com.cybezo.model.transfer;

import com.coredata.annotation.Entity;
import com.coredata.annotation.Key;
import com.cybezo.model.item.FileItem;

@Entity
public class NewOfflineItem extends AbsOfflineItem {


    /**
     * Defaults to false, so a new item does not skip newer versions unless set.
     */
    public boolean ignoreNewVersion = false;
    public boolean isUpdate;
    public FileItem fileItem;
    @Key
    private long fileId;
    public String file_version_key;


    public NewOfflineItem() {
    }


    public static NewOfflineItem create(NewOfflineRecord entity) {
        NewOfflineItem item = new NewOfflineItem();
        item.setState(entity.getState());
        item.offlineUrl = entity.offlineUrl;
        item.total = entity.total;
        item.current = entity.current;
        item.kind = entity.kind;
        item.fileSaveIn = entity.fileSaveIn;
        item.finishedTime = entity.finishedTime;
        item.fileItem = entity.fileItem;
        // create needs entity.fileItem to be non-null; a record without a file item throws
        // NullPointerException here, before the key is set.
        item.fileId = entity.fileItem.id;
        item.file_version_key = entity.fileItem.getFile_version_key();
        item.isUpdate = entity.isUpdate();
        return item;
    }

    @Override
    public boolean equals(Object o) {
        // Equality goes through fileItem, so calling this on an item whose fileItem is null
        // throws, while two items with equal file items match even if their stored fileId values
        // differ.
        return o instanceof NewOfflineItem && fileItem.equals(((NewOfflineItem) o).fileItem);
    }

    /**
     * The stored file id, which is there even when the record has lost its file.
     */
    public long getFileId() {
        return fileId;
    }

    @Override
    public FileItem getFileItem() {
        return fileItem;
    }

    public boolean isIgnoreNewVersion() {
        return ignoreNewVersion;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public void setFileItem(FileItem fileItem) {
        this.fileItem = fileItem;
    }

    public void setIgnoreNewVersion(boolean ignoreNewVersion) {
        this.ignoreNewVersion = ignoreNewVersion;
    }
}
