package com.cybezo.base.baseutils;

import android.content.Context;

import com.cybezo.model.FileType;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;

/**
 * What kind of thing an item is, for its icon.
 */
public class FileIconUtils {

    /**
     * A file's type comes from its extension; any folder is a folder.
     */
    public static FileType getFileType(BaseItem item) {
        if (item instanceof FileItem) {
            return FileType.getFileType(((FileItem) item).extension);
        }
        return FileType.folder;
    }

    /**
     * Only pictures have a thumbnail to show in place of the type icon.
     */
    public static boolean hasThumbnail(Context context, BaseItem item) {
        return getFileType(item) == FileType.image;
    }
}
