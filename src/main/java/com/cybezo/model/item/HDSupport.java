package com.cybezo.model.item;

import com.coredata.annotation.Entity;
import com.coredata.annotation.Key;

/**
 * Marks that a 2048-pixel image of a file version exists, kept by version key (the CoreData key).
 */
@Entity
public class HDSupport {
    @Key
    public String file_version_key;
    public long fileId;

    public HDSupport(String file_version_key, long fileId) {
        this.file_version_key = file_version_key;
        this.fileId = fileId;
    }
}
