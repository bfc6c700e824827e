package com.cybezo.base.baseutils;

import android.content.Context;

import com.cybezo.model.FileType;
import com.cybezo.model.collabrole.CollaberRole;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.zjut.R;

/**
 * What kind of thing an item is, for its icon, and the name of a collaborator's role.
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

    /**
     * Any role not listed below shows the editor label.
     */
    public static String getCollaberRoleName(Context context, CollaberRole role) {
        int id;
        switch (role) {
            case viewer:
                id = R.string.viewer;
                break;
            case previewer:
                id = R.string.previewer;
                break;
            case uploader:
                id = R.string.uploader;
                break;
            case previewer_uploader:
                id = R.string.previewer_uploader;
                break;
            case coowner:
                id = R.string.coowner;
                break;
            case viewer_uploader:
                id = R.string.viewer_uploader;
                break;
            case owner:
                id = R.string.owner;
                break;
            default:
                id = R.string.editor;
                break;
        }
        return context.getString(id);
    }
}
