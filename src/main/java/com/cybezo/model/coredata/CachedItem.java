package com.cybezo.model.coredata;

import com.coredata.annotation.Entity;
import com.coredata.annotation.Key;
import com.cybezo.model.item.BaseItem;

/**
 * A file or folder in the local item cache, with the listing it was cached under: the folder id
 * and the space as SpaceType.getDbType() names it (the root of a space is folder 0 of that space).
 */
@Entity
public class CachedItem {
    /**
     * The item's typed id, such as "folder_12".
     */
    @Key
    public String typedId;
    public long folderId;
    public String dbType;
    /**
     * Read back as a FileItem or a FolderItem by its "type".
     */
    public BaseItem item;

    public CachedItem(long folderId, String dbType, BaseItem item) {
        this.typedId = item.getItemTypedId();
        this.folderId = folderId;
        this.dbType = dbType;
        this.item = item;
    }
}
