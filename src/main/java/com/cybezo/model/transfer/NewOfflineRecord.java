package com.cybezo.model.transfer;

import com.coredata.annotation.Entity;
import com.coredata.annotation.Key;
import com.cybezo.model.item.FileItem;

/**
 * One offline download of a file, kept while it runs and after it ends. The CoreData key is index.
 */
@Entity
public class NewOfflineRecord extends AbsOfflineItem {
    private static long lastIndex;

    @Key
    public long index;
    public FileItem fileItem;
    /**
     * Fetches a newer version of a file already kept offline.
     */
    public boolean update;
    public long addedTime;
    /**
     * How much of the file is encrypted, 0 to 100.
     */
    public int encrypted;
    public transient Exception exception;

    public NewOfflineRecord(FileItem fileItem, boolean update) {
        this.fileItem = fileItem;
        this.update = update;
        addedTime = System.currentTimeMillis();
        index = nextIndex();
        setState(OfflineState.wait);
    }

    /**
     * A new key: the time in ms, made unique within the process.
     */
    static synchronized long nextIndex() {
        lastIndex = Math.max(lastIndex + 1, System.currentTimeMillis());
        return lastIndex;
    }

    public boolean isUpdate() {
        return update;
    }

    @Override
    public FileItem getFileItem() {
        return fileItem;
    }

    /**
     * One download is one index.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof NewOfflineRecord && index == ((NewOfflineRecord) o).index;
    }

    @Override
    public int hashCode() {
        return (int) (index ^ (index >>> 32));
    }
}
