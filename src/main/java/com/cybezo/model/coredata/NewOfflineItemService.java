/*
 * Tells which files are kept on the device, using the CoreData dao of NewOfflineItem keyed by file
 * id. Id lookups read one row by key, while the version-key check scans every stored row. The
 * array and list checks repeat the id lookup for each file and stop at the first hit.
 */
package com.cybezo.model.coredata;

import com.coredata.core.CoreData;
import com.coredata.core.Dao;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.transfer.NewOfflineItem;

import java.util.List;

/**
 * The files kept on the device, kept by file id.
 */
public class NewOfflineItemService {
    private static final NewOfflineItemService instance = new NewOfflineItemService();

    public static NewOfflineItemService instance() {
        return instance;
    }

    private Dao<NewOfflineItem> dao() {
        return CoreData.getInstance().getDao(NewOfflineItem.class);
    }

    public List<NewOfflineItem> queryAll() {
        return dao().queryListSync();
    }

    public NewOfflineItem queryByFileId(long fileId) {
        return dao().queryByKey(fileId);
    }

    public void replace(NewOfflineItem item) {
        dao().replace(item);
    }

    public void deleteByFileid(long fileId) {
        dao().deleteByKey(fileId);
    }

    public void deleteOfflineItemByIds(List<Long> fileIds) {
        for (Long fileId : fileIds) {
            deleteByFileid(fileId);
        }
    }

    public boolean isItemOffline(long fileId) {
        return queryByFileId(fileId) != null;
    }

    /**
     * Whether this version of a file is kept.
     */
    public boolean isItemOffline(String fileVersionKey) {
        for (NewOfflineItem item : queryAll()) {
            // A null key matches no row, so it returns false.
            if (fileVersionKey != null && fileVersionKey.equals(item.file_version_key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether any of the files is kept.
     */
    public boolean isItemOffline(Long[] fileIds) {
        for (Long fileId : fileIds) {
            // Returns true at the first kept file, and an empty array gives false.
            if (isItemOffline(fileId.longValue())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether any file among the items is kept.
     */
    public boolean isItemOffline(List<BaseItem> items) {
        for (BaseItem item : items) {
            // Folders are skipped because rows are kept by file id, and a folder's id could equal
            // a kept file's id.
            if (!item.isFolder() && isItemOffline(item.id)) {
                return true;
            }
        }
        return false;
    }
}
