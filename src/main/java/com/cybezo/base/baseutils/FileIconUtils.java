package com.cybezo.base.baseutils;

import android.content.Context;

import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.model.FileType;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;

/**
 * What kind of thing an item is, for its icon.
 */
public class FileIconUtils {

    /**
     * A file's type comes from the extension of its name; any folder is a folder.
     */
    public static FileType getFileType(BaseItem item) {
        if (item instanceof FileItem) {
            return FileType.getFileType(SystemHelper.getFileSuffix(item.name));
        }
        return FileType.persional_folder;
    }

    /**
     * Only pictures have a thumbnail to show in place of the type icon.
     */
    public static boolean hasThumbnail(Context context, BaseItem item) {
        return getFileType(item) == FileType.image;
    }
}
