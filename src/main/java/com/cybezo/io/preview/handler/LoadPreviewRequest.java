/*
 * Describes one preview load: the file, the preview kind and whether it targets the latest file, a
 * specific file version or a review. The Builder fills these and, if no kind was given,
 * resolveKind chooses one. It prefers a downloaded offline copy, then a stored dynamic preview
 * type, and otherwise the file's own preview category. Equality and hashing use the string from
 * toString, which PreviewHelper relies on to find a request that is already running.
 */
package com.cybezo.io.preview.handler;

import android.text.TextUtils;

import com.coredata.core.CoreData;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.io.offline.OfflineUtils;
import com.cybezo.io.preview.PreviewUtils;
import com.cybezo.model.DataTypes;
import com.cybezo.model.coredata.NewOfflineItemService;
import com.cybezo.model.filecache.CybezoFileCache;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.ItemPreviewType;
import com.cybezo.model.item.PreviewType;
import com.cybezo.model.transfer.NewOfflineItem;

import java.io.Serializable;

public class LoadPreviewRequest implements Serializable {
    private static final long serialVersionUID = -1550949496695626026L;

    /**
     * When true, resolveKind first looks for a downloaded offline copy; setReviewId and
     * setFileVersion turn it off.
     */
    boolean careOffline;

    FileItem fileItem;

    PreviewType.Category kind;

    boolean originFile;

    boolean reviewFile;

    /**
     * When non-null, the is* checks read its preview_category instead of the file item's.
     */
    public DataTypes.FileVersion fileVersion;

    /**
     * Stays -1 unless setReviewId runs, which also sets reviewFile; it appears in the key only in
     * that case.
     */
    long reviewId = -1;

    /**
     * Package-private; instances are made through LoadPreviewRequest.Builder.
     */
    LoadPreviewRequest() {
        careOffline = true;//默认支持离线文件
    }

    public boolean isPicture() {
        if (null != fileVersion) {
            return CybezoFileCache.isPictureItem(fileVersion.preview_category);
        } else {
            return CybezoFileCache.isPictureItem(fileItem);
        }
    }

    public boolean isVideo() {
        if (null != fileVersion) {
            return CybezoFileCache.isVideoItem(fileVersion.preview_category);
        } else {
            return CybezoFileCache.isVideoItem(fileItem);
        }
    }

    public boolean isAudio() {
        if (null != fileVersion) {
            return CybezoFileCache.isAudioItem(fileVersion.preview_category);
        } else {
            return CybezoFileCache.isAudioItem(fileItem);
        }
    }

    public boolean isZip() {
        if (null != fileVersion) {
            return CybezoFileCache.isZipItem(fileVersion.preview_category);
        } else {
            return CybezoFileCache.isZipItem(fileItem);
        }
    }

    /**
     * Only the version path consults the stored dynamic preview type: a type with a web container
     * returns true, and any other or missing type falls back to the static category check.
     */
    public boolean isWeb() {
        if (null != fileVersion) {
            if (fileVersion.is_dynamic_preview_category) {
                ItemPreviewType previewType = CoreData.getInstance().getDao(ItemPreviewType.class)
                        .queryByKey(fileVersion.file_id);
                if (previewType != null) {
                    if (PreviewType.Container.web.equals(previewType.container)) {
                        return true;
                    }
                }
            }
            return CybezoFileCache.isWebItem(fileVersion.preview_category);
        } else {
            return CybezoFileCache.isWebItem(fileItem);
        }
    }

    public boolean isDynamicPreviewCategory() {
        if (null != fileVersion) {
            return fileVersion.is_dynamic_preview_category;
        } else {
            return fileItem.is_dynamic_preview_category;
        }
    }

    public boolean isPPT() {
        String name;
        if (null != fileVersion) {
            name = fileVersion.name;
        } else {
            name = fileItem.name;
        }
        return CybezoFileCache.isPPTSuffix(name);
    }


    /**
     * valueOf throws IllegalArgumentException for a name that is no Category constant. pdf becomes
     * pdf_enc; image and image_1024 become image_2048 only when the file is offline and its 2048
     * preview is cached, otherwise image_1024; all others return unchanged.
     */
    private PreviewType.Category resolveCategory(FileItem fileItem) {
        PreviewType.Category result = PreviewType.Category.valueOf(fileItem.getPreview_category());
        if (result.equals(PreviewType.Category.pdf) || result.equals(PreviewType.Category.pdf_enc)) {
            return PreviewType.Category.pdf_enc;
        } else if (result.equals(PreviewType.Category.video)) {
            return PreviewType.Category.video;
        } else if (result.equals(PreviewType.Category.audio)) {
            return PreviewType.Category.audio;
        } else if (result.equals(PreviewType.Category.image) || result.equals(PreviewType.Category.image_1024)) {
            if (OfflineUtils.isFileOffline(fileItem)) {
                String name = OfflineUtils.getPreviewFileName(fileItem, PreviewType.Category.image_2048);
                if (SystemHelper.fileExists(String.format("%s/%s", PreviewUtils.previewCacheDir, name))) {
                    return PreviewType.Category.image_2048;
                }
            }

            return PreviewType.Category.image_1024;
        } else if (result.equals(PreviewType.Category.image_2048)) {
            return PreviewType.Category.image_2048;
        } else if (result.equals(PreviewType.Category.compress)) {
            return PreviewType.Category.compress;
        }
        return result;
    }

    /**
     * Order matters: an existing offline copy decides the kind before the dynamic type is looked
     * at; a dynamic file whose stored type has a non-native container becomes wopi, and a missing
     * type record falls through to resolveCategory.
     */
    final PreviewType.Category resolveKind() {
        //首先查找离线文件
        if (careOffline) {
            NewOfflineItem offlineItem = NewOfflineItemService.instance().queryByFileId(fileItem.getItemId());
            // Counts only if the record exists, its saved path is non-empty and that file is on
            // disk.
            boolean hasOfflineFile = null != offlineItem &&
                    !TextUtils.isEmpty(offlineItem.fileSaveIn) &&
                    SystemHelper.fileExists(offlineItem.fileSaveIn);

            if (hasOfflineFile) {
                return resolveCategory(fileItem);
            }
        }
        PreviewType.Category result;
        if (fileItem.is_dynamic_preview_category) {
            ItemPreviewType previewType = CoreData.getInstance().getDao(ItemPreviewType.class)
                    .queryByKey(fileItem.getId());
            if (previewType != null && !PreviewType.Container._native.equals(previewType.container)) {
                return PreviewType.Category.wopi;
            }
        }
        result = resolveCategory(fileItem);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof LoadPreviewRequest) {
            return toKey().equals(((LoadPreviewRequest) o).toKey());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // The hash depends on kind, so calling updateKind after this request is stored in a hashed
        // map, such as PreviewHelper.handlers, makes that entry unreachable by lookup.
        return toKey().hashCode();
    }

    private String getKeyPrefix() {
        String prefix;
        if (originFile) {
            prefix = "origin:";
        } else {
            if (reviewFile) {
                prefix = "review:";
            } else {
                prefix = "preview:";
            }
        }
        return prefix;
    }

    public String toKey() {
        return toString();
    }

    /**
     * E.g. file id 15, version key "v7", kind pdf_enc and no flags give "preview:15_v7_pdf_enc";
     * with review id 9 it becomes "review:15_v7_pdf_encreviewFile_9".
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getFileId());
        sb.append("_");
        sb.append(getFileVersionKey());
        sb.append("_");
        sb.append(kind == null ? "" : kind.name());
        StringBuilder builder = new StringBuilder(getKeyPrefix());
        // The origin form wins over the review form; fileVersion is set here because only
        // setFileVersion sets originFile.
        if (originFile) {
            builder.append(sb.toString());
            builder.append("originFile");
            builder.append("_");
            builder.append(fileVersion.id);
        } else {
            if (reviewFile) {
                builder.append(sb.toString());
                builder.append("reviewFile");
                builder.append("_");
                builder.append(reviewId);
            } else {
                builder.append(sb.toString());
            }
        }
        return builder.toString();
    }

    public long getFileId() {
        return fileItem.id;
    }

    public String getFileName() {
        return fileItem.name;
    }

    public String getFileVersionKey() {
        return fileItem.getFile_version_key();
    }

    public PreviewType.Category getKind() {
        return kind;
    }

    public FileItem getFileItem() {
        return fileItem;
    }

    public long getReviewId() {
        return reviewId;
    }

    public boolean isReviewFile() {
        return reviewFile;
    }

    public boolean isOriginFile() {
        return originFile;
    }

    public boolean isCareOffline() {
        return careOffline;
    }

    public void updateKind() {
        kind = resolveKind();
    }

    public static class Builder {
        private LoadPreviewRequest request;

        /**
         * Holds a single request object, so build returns that same object each time, and setters
         * called afterwards still change it.
         */
        public Builder(FileItem fileItem) {
            request = new LoadPreviewRequest();
            request.fileItem = fileItem;
        }


        public Builder setReviewId(long reviewId) {
            request.reviewId = reviewId;
            request.reviewFile = true;
            request.careOffline = false;
            return this;
        }

        /**
         * Replaces fileItem with the converted version item; setKind checks offline state on
         * fileItem, so calling this first changes which item setKind checks.
         */
        public Builder setFileVersion(DataTypes.FileVersion fileVersion) {
            request.fileVersion = fileVersion;
            request.fileItem = fileVersion.convertItem();
            request.originFile = true;
            request.careOffline = false;
            return this;
        }

        /**
         * Only image is rewritten: to image_2048 when the file is offline and its 2048 preview is
         * cached, otherwise to image_1024; other kinds, including image_1024, are kept as given.
         */
        public Builder setKind(PreviewType.Category kind) {
            request.kind = kind;
            if (PreviewType.Category.image.equals(kind)) {
                if (OfflineUtils.isFileOffline(request.fileItem)) {
                    String name = OfflineUtils.getPreviewFileName(request.fileItem, PreviewType.Category.image_2048);
                    if (SystemHelper.fileExists(String.format("%s/%s", PreviewUtils.previewCacheDir, name))) {
                        request.kind = PreviewType.Category.image_2048;
                        return this;
                    }
                }

                request.kind = PreviewType.Category.image_1024;
            }
            return this;
        }

        /**
         * Called after setReviewId or setFileVersion, this can turn offline lookup back on.
         */
        public Builder setCareOffline(boolean value) {
            request.careOffline = value;
            return this;
        }

        /**
         * Resolves the kind only when setKind was not called, so an explicit kind skips the
         * offline and dynamic-type checks.
         */
        public LoadPreviewRequest build() {
            if (request.kind == null) {
                request.updateKind();
            }
            return request;
        }
    }
}
