package com.cybezo.io.preview.handler;

import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.io.offline.OfflineUtils;
import com.cybezo.io.preview.PreviewUtils;
import com.cybezo.model.DataTypes$FileVersion;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.PreviewType$Category;

/**
 * Call order matters: setFileVersion replaces fileItem, and setKind's image check reads whichever
 * item is set at that moment.
 */
public class LoadPreviewRequest$Builder {
    private LoadPreviewRequest request;

    public LoadPreviewRequest$Builder(FileItem fileItem) {
        request = new LoadPreviewRequest();
        request.fileItem = fileItem;
    }


    /**
     * Review requests ignore offline copies; a later setCareOffline(true) turns offline lookup
     * back on.
     */
    public LoadPreviewRequest$Builder setReviewId(long reviewId) {
        request.reviewId = reviewId;
        request.reviewFile = true;
        request.careOffline = false;
        return this;
    }

    public LoadPreviewRequest$Builder setFileVersion(DataTypes$FileVersion fileVersion) {
        request.fileVersion = fileVersion;
        // fileItem is rebuilt from the version, so the key and the offline checks use the
        // version's item.
        request.fileItem = fileVersion.convertItem();
        request.originFile = true;
        request.careOffline = false;
        return this;
    }

    /**
     * A plain image kind is narrowed as in resolveCategory: image_2048 when the offline cache has
     * it, otherwise image_1024. Other kinds are kept as given.
     */
    public LoadPreviewRequest$Builder setKind(PreviewType$Category kind) {
        request.kind = kind;
        if (PreviewType$Category.image.equals(kind)) {
            if (OfflineUtils.isOffline(request.fileItem)) {
                String name = OfflineUtils.getPreviewFileName(request.fileItem, PreviewType$Category.image_2048);
                if (SystemHelper.fileExists(String.format("%s/%s", PreviewUtils.previewCacheDir, name))) {
                    request.kind = PreviewType$Category.image_2048;
                    return this;
                }
            }

            request.kind = PreviewType$Category.image_1024;
        }
        return this;
    }

    public LoadPreviewRequest$Builder setCareOffline(boolean value) {
        request.careOffline = value;
        return this;
    }

    /**
     * Kind is resolved only when none was set explicitly.
     */
    public LoadPreviewRequest build() {
        if (request.kind == null) {
            request.updateKind();
        }
        return request;
    }
}
