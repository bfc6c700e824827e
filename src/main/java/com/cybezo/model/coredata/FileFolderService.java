package com.cybezo.model.coredata;

import com.coredata.core.CoreData;
import com.coredata.core.Dao;
import com.cybezo.model.SpaceType;
import com.cybezo.model.department.Department;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The local cache of files and folders, shown before a listing arrives from the server. Each
 * listing (a folder's children, or the root of a space) is kept by folder id and space; an item
 * is kept once, by its typed id, in the listing it was last cached under.
 */
public class FileFolderService {
    private static final FileFolderService instance = new FileFolderService();

    public static FileFolderService getInstance() {
        return instance;
    }

    private Dao<CachedItem> dao() {
        return CoreData.getInstance().getDao(CachedItem.class);
    }

    /**
     * A folder's children as listed in any space.
     */
    public void updateAllFolderCache(long folderId, List<BaseItem> items, int offset) {
        update(folderId, new SpaceType(SpaceType.Type.all).getDbType(), items, offset == 0);
    }

    public void updatePersonalCache(List<BaseItem> items, int offset) {
        update(0, new SpaceType(SpaceType.Type.personal_space).getDbType(), items, offset == 0);
    }

    public void updateCollabInternalCache(List<BaseItem> items, int offset) {
        update(0, new SpaceType(SpaceType.Type.collab_space).getDbType(), items, offset == 0);
    }

    public List<BaseItem> getCollaberInternalFolder() {
        return getCacheItems(0, new SpaceType(SpaceType.Type.collab_space).getDbType());
    }

    public void updateDepartmentCache(Department department, List<BaseItem> items, int offset) {
        update(0, new SpaceType(department).getDbType(), items, offset == 0);
    }

    public List<BaseItem> queryDepartmentFolder(Department department) {
        return getCacheItems(0, new SpaceType(department).getDbType());
    }

    public void updateExternalCollabCache(List<BaseItem> items, SpaceType spaceType) {
        update(0, spaceType.getDbType(), items, true);
    }

    public List<BaseItem> getCollabExternalFolder(SpaceType spaceType) {
        return getCacheItems(0, spaceType.getDbType());
    }

    /**
     * Only the first page of a listing (offset 0) drops the cached rows it does not hold; a later
     * page adds to the listing.
     */
    private void update(long folderId, String dbType, List<BaseItem> items, boolean dropMissing) {
        List<CachedItem> rows = new ArrayList<>();
        Set<Object> kept = new HashSet<>();
        for (BaseItem item : items) {
            rows.add(new CachedItem(folderId, dbType, item));
            kept.add(item.getItemTypedId());
        }
        for (CachedItem row : dao().queryListSync()) {
            if (dropMissing && row.folderId == folderId && row.dbType.equals(dbType) && !kept.contains(row.item.getItemTypedId())) {
                dao().deleteByKey(row.item.getItemTypedId());
            }
        }
        dao().replace(rows);
    }

    /**
     * The items cached under the folder in the space, in the order they were first cached.
     */
    public List<BaseItem> getCacheItems(long folderId, String dbType) {
        List<BaseItem> items = new ArrayList<>();
        for (CachedItem row : dao().queryListSync()) {
            if (row.folderId == folderId && row.dbType.equals(dbType)) {
                items.add(row.item);
            }
        }
        return items;
    }

    public FileItem queryByFileid(long id) {
        CachedItem row = dao().queryByKey(BaseItem.ItemType.file.name() + "_" + id);
        return row == null ? null : (FileItem) row.item;
    }

    public FolderItem queryByFolderid(long id) {
        CachedItem row = dao().queryByKey(BaseItem.ItemType.folder.name() + "_" + id);
        return row == null ? null : (FolderItem) row.item;
    }

    /**
     * Stores the item's new state in its listing. An item not cached yet joins its parent
     * folder's listing, or at the root the listing of its space.
     */
    public void replace(BaseItem item) {
        CachedItem row = dao().queryByKey(item.getItemTypedId());
        if (row == null) {
            boolean root = item.parent_folder_id <= 0 && item.full_space != null;
            row = new CachedItem(item.parent_folder_id, (root ? item.full_space : new SpaceType(SpaceType.Type.all)).getDbType(), item);
        }
        row.item = item;
        dao().replace(row);
    }

    public void replaceBaseItemList(List<BaseItem> items) {
        for (BaseItem item : items) {
            replace(item);
        }
    }

    /**
     * Stores a new item; one marked newInsert lists first until resetAllNewInsert.
     */
    public void insertItem(BaseItem item, boolean newInsert) {
        item.newInsert = newInsert;
        replace(item);
    }

    public void resetAllNewInsert() {
        List<CachedItem> rows = new ArrayList<>();
        for (CachedItem row : dao().queryListSync()) {
            if (row.item.newInsert) {
                row.item.newInsert = false;
                rows.add(row);
            }
        }
        dao().replace(rows);
    }

    public void deleteFile(long id) {
        dao().deleteByKey(BaseItem.ItemType.file.name() + "_" + id);
    }

    public void deleteFolder(long id) {
        dao().deleteByKey(BaseItem.ItemType.folder.name() + "_" + id);
    }
}
