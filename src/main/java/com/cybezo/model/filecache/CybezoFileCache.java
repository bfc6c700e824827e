package com.cybezo.model.filecache;

import com.coredata.core.CoreData;
import com.cybezo.CybezoApplication;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.ItemPreviewType;
import com.cybezo.model.item.PreviewType;

import java.io.File;
import java.util.Locale;

/**
 * What kind of content a file is, by its preview category (a PreviewType.Category name), and where
 * previews are kept on the device.
 */
public class CybezoFileCache {

    public static boolean isPictureItem(BaseItem item) {
        return isPictureItem(categoryOf(item));
    }

    public static boolean isPictureItem(String category) {
        return category != null && category.startsWith(PreviewType.Category.image.name());
    }

    public static boolean isPdfItem(BaseItem item) {
        return isPdfItem(categoryOf(item));
    }

    public static boolean isPdfItem(String category) {
        return is(category, PreviewType.Category.pdf) || is(category, PreviewType.Category.pdf_enc);
    }

    public static boolean isVideoItem(BaseItem item) {
        return isVideoItem(categoryOf(item));
    }

    public static boolean isVideoItem(String category) {
        return is(category, PreviewType.Category.video);
    }

    public static boolean isAudioItem(BaseItem item) {
        return isAudioItem(categoryOf(item));
    }

    public static boolean isAudioItem(String category) {
        return is(category, PreviewType.Category.audio);
    }

    public static boolean isZipItem(BaseItem item) {
        return isZipItem(categoryOf(item));
    }

    public static boolean isZipItem(String category) {
        return is(category, PreviewType.Category.compress);
    }

    /**
     * Also a file of dynamic category whose preview mode is stored as web.
     */
    public static boolean isWebItem(BaseItem item) {
        if (item instanceof FileItem && ((FileItem) item).is_dynamic_preview_category) {
            ItemPreviewType previewType = CoreData.getInstance().getDao(ItemPreviewType.class).queryByKey(item.id);
            if (previewType != null && PreviewType.Container.web.equals(previewType.container)) {
                return true;
            }
        }
        return isWebItem(categoryOf(item));
    }

    /**
     * Shown in a web page: an office viewer's page (wopi) or an online document (yiqixie).
     */
    public static boolean isWebItem(String category) {
        return is(category, PreviewType.Category.wopi) || is(category, PreviewType.Category.yiqixie);
    }

    public static boolean isYiqixieItem(BaseItem item) {
        return is(categoryOf(item), PreviewType.Category.yiqixie);
    }

    public static boolean isPPTSuffix(String name) {
        String lower = name == null ? "" : name.toLowerCase(Locale.ROOT);
        return lower.endsWith(".ppt") || lower.endsWith(".pptx");
    }

    /**
     * The name a saved copy gets: "name.suffix", or "name(index).suffix" for index above 0.
     */
    public static String getSavedFileName(String name, String suffix, int index) {
        return name + (index > 0 ? "(" + index + ")" : "") + "." + suffix;
    }

    /**
     * The directory of preview files.
     */
    public static String getPreviewCache() {
        File dir = new File(CybezoApplication.getInstance().getCacheDir(), "preview");
        dir.mkdirs();
        return dir.getPath();
    }

    private static String categoryOf(BaseItem item) {
        return item instanceof FileItem ? ((FileItem) item).getPreview_category() : null;
    }

    private static boolean is(String category, PreviewType.Category expected) {
        return expected.name().equals(category);
    }
}
