package com.cybezo.io.offline;

import com.cybezo.CybezoApplication;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.model.coredata.NewOfflineItemService;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.PreviewType;
import com.cybezo.model.transfer.NewOfflineItem;

import java.io.File;

/**
 * Where offline copies and previews are kept, and which preview kind a file is kept as.
 */
public class OfflineUtils {

    /**
     * The directory offline downloads are written to before they are encrypted into the offline
     * store.
     */
    public static final String OFFLINE_CACHE = new File(CybezoApplication.getInstance().getCacheDir(), "offline").getPath();

    /**
     * The preview kind a file is fetched as for previews and offline copies: a PDF, and a document
     * shown in a web page (wopi), as pdf_enc, a picture at 1024, other kinds as their category
     * says; a file without a known category is other.
     */
    public static PreviewType.Category getPreviewKind(FileItem file) {
        PreviewType.Category category;
        try {
            category = PreviewType.Category.valueOf(file.getPreview_category());
        } catch (RuntimeException e) {
            return PreviewType.Category.other;
        }
        switch (category) {
            case pdf:
            case wopi:
                return PreviewType.Category.pdf_enc;
            case image:
                return PreviewType.Category.image_1024;
            default:
                return category;
        }
    }

    /**
     * The name of the preview of this version of the file in this kind: "key_kind.suffix", for
     * example "5f2c_image_2048.png" for photo.png.
     */
    public static String getPreviewFileName(FileItem file, PreviewType.Category kind) {
        String suffix = file.name == null ? "" : SystemHelper.getFileSuffix(file.name);
        return file.getFile_version_key() + "_" + kind.name() + (suffix.isEmpty() ? "" : "." + suffix);
    }

    /**
     * Whether an offline copy of the file is kept on the device (of any of its versions).
     */
    public static boolean isFileOffline(FileItem file) {
        NewOfflineItem offlineItem = NewOfflineItemService.instance().queryByFileId(file.getItemId());
        return offlineItem != null && SystemHelper.fileExists(offlineItem.fileSaveIn);
    }

    public static String getFilePath(String dir, String name) {
        return dir + File.separator + name;
    }
}
