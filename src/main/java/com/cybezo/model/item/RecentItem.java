/*
 * Wraps a recently used file; is_frequently_used reports that file's flag and is false when
 * fileItem is null.
 */
package com.cybezo.model.item;

import java.io.Serializable;

/**
 * A file the user used lately.
 */
public class RecentItem implements Serializable {
    public FileItem fileItem;

    public FileItem getFileItem() {
        return fileItem;
    }

    public boolean is_frequently_used() {
        return fileItem != null && fileItem.is_frequently_used;
    }
}
