package com.cybezo.api;

import com.cybezo.model.DataTypes;
import com.cybezo.model.item.PreviewType;
import com.cybezo.model.preview.Representation;
import com.cybezo.net.scene.NetParams;

public class FileFolderApi {

    /**
     * Ids of 0 or below are left out of the request.
     */
    public static NetParams<PreviewType.PreviewStatusResponse> getPreviewStatus(long fileId, long fileVersionId, long reviewId) {
        NetParams.Builder<Object> builder = NetParams.builder().url("files/:file_id/preview_status").get().param("file_id", fileId);
        if (fileVersionId > 0) {
            builder.param("file_version_id", fileVersionId);
        }
        if (reviewId > 0) {
            builder.param("review_id", reviewId);
        }
        return builder.result(PreviewType.PreviewStatusResponse.class).build();
    }

    /**
     * The preview of the file as kind (a PreviewType.Category name). itemId is the item the
     * preview is opened for; its callers pass the file itself, which the path already names. Ids
     * of 0 or below are left out of the request.
     */
    public static NetParams<Representation> previewRepresentation(long fileId, long fileVersionId, long itemId, long folderId, String kind) {
        NetParams.Builder<Object> builder = NetParams.builder().url("files/:file_id/representation").get().param("file_id", fileId).param("kind", kind);
        if (fileVersionId > 0) {
            builder.param("file_version_id", fileVersionId);
        }
        if (folderId > 0) {
            builder.param("folder_id", folderId);
        }
        return builder.result(Representation.class).build();
    }

    /**
     * A null version key asks for the current version.
     */
    public static NetParams<DataTypes.YiqixieResponse> yiqixiePreview(long fileId, long folderId, String fileVersionKey) {
        NetParams.Builder<Object> builder = NetParams.builder().url("files/:file_id/yiqixie").get().param("file_id", fileId);
        if (folderId > 0) {
            builder.param("folder_id", folderId);
        }
        if (fileVersionKey != null) {
            builder.param("file_version_key", fileVersionKey);
        }
        return builder.result(DataTypes.YiqixieResponse.class).build();
    }

    /**
     * Where to upload a file named fileName into the folder (0 is the root of the personal space):
     * a new file, or a new version of targetFileId when that is above 0.
     */
    public static NetParams<DataTypes.UploadUrlResponse> getUploadUrl(long folderId, long targetFileId, String fileName) {
        NetParams.Builder<Object> builder = NetParams.builder().url("folders/:folder_id/upload_url").post().param("folder_id", folderId).param("name", fileName);
        if (targetFileId > 0) {
            builder.param("target_file_id", targetFileId);
        }
        return builder.result(DataTypes.UploadUrlResponse.class).build();
    }
}
