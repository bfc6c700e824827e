/*
 * Static preview helpers: createPreview maps a preview category to the matching Rx preview builder
 * and fills it with the file, category, review id and version. isPreviewCached checks whether the
 * preview file for a file and category already exists in the preview cache directory.
 */
package com.cybezo.io.preview;

import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.io.offline.OfflineUtils;
import com.cybezo.io.preview.rx.RxEncPdfPreview;
import com.cybezo.io.preview.rx.RxImagePreview;
import com.cybezo.io.preview.rx.RxMediaPreview;
import com.cybezo.io.preview.rx.RxPreview;
import com.cybezo.io.preview.rx.RxWopiPreview;
import com.cybezo.io.preview.rx.RxYiQiXiePreview;
import com.cybezo.io.preview.rx.RxZipPreview;
import com.cybezo.model.DataTypes;
import com.cybezo.model.filecache.CybezoFileCache;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.PreviewType;

import java.io.File;

public class PreviewUtils {

    /**
     * Read once when the class loads; because it is static final, a later change to the cache
     * location is not seen here.
     */
    public final static String previewCacheDir = CybezoFileCache.getPreviewCache();


    /**
     * 构造请求
     */
    public static RxPreview createPreview(FileItem file, PreviewType.Category category, long reviewId, DataTypes.FileVersion version) {
        RxPreview preview;
        // Every branch sets the same four values; reviewId is always passed as the folder id.
        switch (category) {
            //wopi请求
            case wopi:
                preview = new RxWopiPreview.Builder()
                        .setFile(file)
                        .setCategory(category)
                        .setFolderId(reviewId)
                        .setVersion(version)
                        .build();
                break;
            case yiqixie:
                preview = new RxYiQiXiePreview.Builder()
                        .setFile(file)
                        .setCategory(category)
                        .setFolderId(reviewId)
                        .setVersion(version)
                        .build();
                break;
            case audio:
            case video:
                preview = new RxMediaPreview.Builder()
                        .setFile(file)
                        .setCategory(category)
                        .setFolderId(reviewId)
                        .setVersion(version)
                        .build();
                break;
            case image:
            case image_1024:
            case image_2048:
                preview = new RxImagePreview.Builder()
                        .setFile(file)
                        .setCategory(category)
                        .setFolderId(reviewId)
                        .setVersion(version)
                        .build();
                break;
            case compress:
                preview = new RxZipPreview.Builder()
                        .setFile(file)
                        .setCategory(category)
                        .setFolderId(reviewId)
                        .setVersion(version)
                        .build();
                break;
            // Covers pdf, pdf_enc and every category not listed above, so they are all built as
            // encrypted-PDF previews.
            default:
                preview = new RxEncPdfPreview.Builder()
                        .setFile(file)
                        .setCategory(category)
                        .setFolderId(reviewId)
                        .setVersion(version)
                        .build();
                break;
        }
        return preview;
    }


    /**
     * Plain concatenation: joinPath("/cache", "a.pdf") gives "/cache/a.pdf" where the separator is
     * "/"; a dir already ending in a separator produces a doubled one.
     */
    public static String joinPath(String dir, String name) {
        return dir + File.separator + name;
    }

    /**
     * The file name comes from OfflineUtils for this file and category; the path is joined with a
     * literal "/", the same form LoadPreviewRequest uses for its cache checks.
     */
    public static boolean isPreviewCached(FileItem file, PreviewType.Category category) {
        String name = OfflineUtils.getPreviewFileName(file, category);
        return SystemHelper.fileExists(String.format("%s/%s", previewCacheDir, name));
    }

}
