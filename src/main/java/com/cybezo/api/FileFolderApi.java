package com.cybezo.api;

import com.cybezo.model.DataTypes;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.item.PreviewType;
import com.cybezo.model.preview.Representation;
import com.cybezo.model.process.CollectionProcess;
import com.cybezo.model.process.ShareProcess;
import com.cybezo.model.user.CollaberListResponse;
import com.cybezo.net.scene.NetParams;

import java.util.List;

/**
 * Calls on files and folders: listings, a file's details, locks, copy and move checks,
 * collaborators, share links, collections, previews and uploads.
 */
public class FileFolderApi {

    /**
     * One page of a folder's items; folder id 0 lists the top of the space that netType names
     * (of the department departmentId when it is above 0). reviewId (-1 for none) is the review
     * through which the folder is opened.
     */
    public static NetParams<DataTypes.FolderItemBundle> getFolderItems(long folderId, long reviewId, String netType, long departmentId, int offset, int limit) {
        return NetParams.builder().url("folders/:folder_id/items").get().param("folder_id", folderId).param("review_id", reviewId)
                .param("net_type", netType).param("department_id", departmentId).param("offset", offset).param("limit", limit)
                .result(DataTypes.FolderItemBundle.class).build();
    }

    /**
     * One page of the collaboration folders of the user's own enterprise.
     */
    public static NetParams<DataTypes.CollaberItemBundle> getCollabItems(int offset, int limit) {
        return NetParams.builder().url("collab_folders").get().param("offset", offset).param("limit", limit)
                .result(DataTypes.CollaberItemBundle.class).build();
    }

    /**
     * The collaboration folders that an outside enterprise, or else an outside user, shares with
     * the user.
     */
    public static NetParams<DataTypes.FolderItemBundle> getExternalCollabFolders(long enterpriseId, long userId) {
        return NetParams.builder().url("external_collab_folders").get().param("enterprise_id", enterpriseId).param("user_id", userId)
                .result(DataTypes.FolderItemBundle.class).build();
    }

    /**
     * One page (from 1) of the items the user sees whose name, tags, text or creator match the
     * keyword: inside the folder folderId, or everywhere for 0.
     */
    public static NetParams<DataTypes.FileSearchResponse> searchItems(String keyword, long folderId, int pageNumber) {
        return NetParams.builder().url("search/items").get().param("keyword", keyword).param("folder_id", folderId)
                .param("page_number", pageNumber).result(DataTypes.FileSearchResponse.class).build();
    }

    public static NetParams<FileItem> getFileInfo(long fileId) {
        return NetParams.builder().url("files/:id").get().param("id", fileId).result(FileItem.class).build();
    }

    public static NetParams<DataTypes.SimpleResponse> lockFile(long fileId) {
        return NetParams.builder().url("files/:id/lock").post().param("id", fileId).result(DataTypes.SimpleResponse.class).build();
    }

    public static NetParams<DataTypes.SimpleResponse> unlockFile(long fileId) {
        return NetParams.builder().url("files/:id/unlock").post().param("id", fileId).result(DataTypes.SimpleResponse.class).build();
    }

    /**
     * Whether the user has each named Permissions on the given items (typed ids such as
     * "folder_12") and on everything inside them.
     */
    public static NetParams<DataTypes.ItemChildPermissionResponse> checkChildPermission(List<String> itemTypedIds, List<String> permissions) {
        return NetParams.builder().url("items/child_permissions").post().param("item_typed_ids", itemTypedIds).param("permissions", permissions)
                .result(DataTypes.ItemChildPermissionResponse.class).build();
    }

    /**
     * Whether the items may be copied into the folder, or into the top of the department's space
     * (of the personal space when both ids are 0).
     */
    public static NetParams<DataTypes.SimpleErrorResponse> checkCopy(String[] itemTypedIds, long folderId, long departmentId) {
        return NetParams.builder().url("items/copy_check").post().param("item_typed_ids", itemTypedIds).param("folder_id", folderId)
                .param("department_id", departmentId).result(DataTypes.SimpleErrorResponse.class).build();
    }

    /**
     * As checkCopy, for a move.
     */
    public static NetParams<DataTypes.SimpleErrorResponse> checkMove(String[] itemTypedIds, long folderId, long departmentId) {
        return NetParams.builder().url("items/move_check").post().param("item_typed_ids", itemTypedIds).param("folder_id", folderId)
                .param("department_id", departmentId).result(DataTypes.SimpleErrorResponse.class).build();
    }

    /**
     * The collaborators of a folder, those whose name or login contains keyword when it is not
     * null.
     */
    public static NetParams<CollaberListResponse> getCollaberList(long folderId, String keyword) {
        return NetParams.builder().url("folders/:folder_id/collabers").get().param("folder_id", folderId).param("keyword", keyword)
                .result(CollaberListResponse.class).build();
    }

    /**
     * The user's own share link of an item (a typed id such as "file_12"), made when there is
     * none yet.
     */
    public static NetParams<ShareProcess> getItemShareLink(String itemTypedId) {
        return NetParams.builder().url("share_links").post().param("item_typed_id", itemTypedId)
                .result(ShareProcess.class).build();
    }

    public static NetParams<DataTypes.SimpleResponse> closeShareLink(String uniqueName) {
        return NetParams.builder().url("share_links/:unique_name/close").post().param("unique_name", uniqueName)
                .result(DataTypes.SimpleResponse.class).build();
    }

    /**
     * Gives the user's own link the password, or takes its password away ("").
     */
    public static NetParams<DataTypes.SimpleResponse> setShareLinkPassword(String uniqueName, String password) {
        return NetParams.builder().url("share_links/:unique_name/password").post().param("unique_name", uniqueName).param("password", password)
                .result(DataTypes.SimpleResponse.class).build();
    }

    /**
     * A received share link, opened with its password ("" before one is asked for).
     */
    public static NetParams<ShareProcess> getShareLinkInfo(String uniqueName, String password) {
        return NetParams.builder().url("share_links/:unique_name").get().param("unique_name", uniqueName).param("password", password)
                .result(ShareProcess.class).build();
    }

    // Collections of a folder: others are asked to upload into it.

    public static NetParams<CollectionProcess> startCollection(long folderId, String name, String description, boolean isAnonymous) {
        return NetParams.builder().url("folders/:folder_id/collections").post().param("folder_id", folderId).param("name", name)
                .param("description", description).param("is_anonymous", isAnonymous).result(CollectionProcess.class).build();
    }

    public static NetParams<DataTypes.CollectionListResponse> getCollections(long folderId) {
        return NetParams.builder().url("folders/:folder_id/collections").get().param("folder_id", folderId)
                .result(DataTypes.CollectionListResponse.class).build();
    }

    public static NetParams<CollectionProcess> editCollection(long id, String name, String description, boolean isAnonymous) {
        return NetParams.builder().url("collections/:id").post().param("id", id).param("name", name)
                .param("description", description).param("is_anonymous", isAnonymous).result(CollectionProcess.class).build();
    }

    public static NetParams<DataTypes.SimpleResponse> stopCollection(long id) {
        return NetParams.builder().url("collections/:id/stop").post().param("id", id).result(DataTypes.SimpleResponse.class).build();
    }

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
     * preview is opened for; its callers pass the file itself, which the path already names. The
     * review (folderId, as the callers name it) opens the preview to the review's reviewers. Ids
     * of 0 or below are left out of the request.
     */
    public static NetParams<Representation> previewRepresentation(long fileId, long fileVersionId, long itemId, long folderId, String kind) {
        NetParams.Builder<Object> builder = NetParams.builder().url("files/:file_id/representation").get().param("file_id", fileId).param("kind", kind);
        if (fileVersionId > 0) {
            builder.param("file_version_id", fileVersionId);
        }
        if (folderId > 0) {
            builder.param("review_id", folderId);
        }
        return builder.result(Representation.class).build();
    }

    /**
     * A null version key asks for the current version; the review (folderId, as the callers name
     * it) as in previewRepresentation.
     */
    public static NetParams<DataTypes.YiqixieResponse> yiqixiePreview(long fileId, long folderId, String fileVersionKey) {
        NetParams.Builder<Object> builder = NetParams.builder().url("files/:file_id/yiqixie").get().param("file_id", fileId);
        if (folderId > 0) {
            builder.param("review_id", folderId);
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

    // The folder list's calls: a folder's details, delete, copy and move, new folders and online
    // files, behaviour review, feeds, subscriptions, versions, recent use.

    public static NetParams<FolderItem> getFolderInfo(long folderId) {
        return NetParams.builder().url("folders/:id").get().param("id", folderId).result(FolderItem.class).build();
    }

    /**
     * Moves the items (typed ids) to the trash.
     */
    public static NetParams<DataTypes.SimpleResponse> deleteItems(String[] itemTypedIds) {
        return NetParams.builder().url("items/delete").post().param("item_typed_ids", itemTypedIds).result(DataTypes.SimpleResponse.class).build();
    }

    /**
     * Copies the items into the folder (0: the top of department departmentId's space, or of the
     * personal space); the copies come back.
     */
    public static NetParams<DataTypes.ItemMoveResponse> copyItems(long folderId, long departmentId, String[] itemTypedIds) {
        return NetParams.builder().url("items/copy").post().param("folder_id", folderId).param("department_id", departmentId)
                .param("item_typed_ids", itemTypedIds).result(DataTypes.ItemMoveResponse.class).build();
    }

    public static NetParams<DataTypes.ItemMoveResponse> moveItems(long folderId, long departmentId, String[] itemTypedIds) {
        return NetParams.builder().url("items/move").post().param("folder_id", folderId).param("department_id", departmentId)
                .param("item_typed_ids", itemTypedIds).result(DataTypes.ItemMoveResponse.class).build();
    }

    /**
     * Asks for the copy (or the move) of encrypted items, which waits for a behaviour review.
     */
    public static NetParams<DataTypes.SimpleResponse> requestReviewedTransfer(long folderId, long departmentId, String[] itemTypedIds, boolean move) {
        return NetParams.builder().url("items/transfer_requests").post().param("folder_id", folderId).param("department_id", departmentId)
                .param("item_typed_ids", itemTypedIds).param("move", move).result(DataTypes.SimpleResponse.class).build();
    }

    /**
     * A folder in parentFolderId, or (parent 0) at the top of department departmentId's space or
     * of the personal space.
     */
    public static NetParams<FolderItem> createFolder(long parentFolderId, long departmentId, String name) {
        return NetParams.builder().url("folders").post().param("parent_folder_id", parentFolderId).param("department_id", departmentId)
                .param("name", name).result(FolderItem.class).build();
    }

    /**
     * An online document or sheet (type "ydoc" or "yxls").
     */
    public static NetParams<FileItem> createOnlineFile(long folderId, String type, String name) {
        return NetParams.builder().url("files/online").post().param("folder_id", folderId).param("type", type).param("name", name)
                .result(FileItem.class).build();
    }

    public static NetParams<DataTypes.SimpleResponse> commitBehaviorReview(long fileId) {
        return NetParams.builder().url("files/:id/behavior_review").post().param("id", fileId).result(DataTypes.SimpleResponse.class).build();
    }

    /**
     * The events of an item (typed id) and what lies in it, newest first, from offset.
     */
    public static NetParams<DataTypes.ItemFeedBundle> getItemFeeds(String itemTypedId, long offset, int limit) {
        return NetParams.builder().url("items/:item_typed_id/feeds").get().param("item_typed_id", itemTypedId).param("offset", offset)
                .param("limit", limit).result(DataTypes.ItemFeedBundle.class).build();
    }

    public static NetParams<DataTypes.SimpleResponse> followItem(String itemTypedId, boolean follow) {
        return NetParams.builder().url("items/:item_typed_id/follow").post().param("item_typed_id", itemTypedId).param("follow", follow)
                .result(DataTypes.SimpleResponse.class).build();
    }

    /**
     * The versions of a file, oldest first.
     */
    public static NetParams<DataTypes.FileVersionListResponse> getFileVersions(long fileId) {
        return NetParams.builder().url("files/:id/versions").get().param("id", fileId).result(DataTypes.FileVersionListResponse.class).build();
    }

    public static NetParams<DataTypes.SimpleResponse> markAsRecent(long fileId) {
        return NetParams.builder().url("files/:id/recent").post().param("id", fileId).result(DataTypes.SimpleResponse.class).build();
    }

    /**
     * The files the user used lately, newest first.
     */
    public static NetParams<DataTypes.RecentListResponse> getRecentList() {
        return NetParams.builder().url("recents").get().result(DataTypes.RecentListResponse.class).build();
    }

    /**
     * One page of the user's trash.
     */
    public static NetParams<DataTypes.FolderItemBundle> getTrashItems(int offset, int limit) {
        return NetParams.builder().url("trash").get().param("offset", offset).param("limit", limit).result(DataTypes.FolderItemBundle.class).build();
    }

    public static NetParams<DataTypes.SimpleResponse> restoreItems(String[] itemTypedIds) {
        return NetParams.builder().url("trash/restore").post().param("item_typed_ids", itemTypedIds).result(DataTypes.SimpleResponse.class).build();
    }

    /**
     * Takes the items out of the user's trash: for good when the user owns them.
     */
    public static NetParams<DataTypes.SimpleResponse> deleteTrashItems(String[] itemTypedIds) {
        return NetParams.builder().url("trash/delete").post().param("item_typed_ids", itemTypedIds).result(DataTypes.SimpleResponse.class).build();
    }

    public static NetParams<BaseItem> renameItem(String itemTypedId, String name) {
        return NetParams.builder().url("items/:item_typed_id/rename").post().param("item_typed_id", itemTypedId).param("name", name)
                .result(BaseItem.class).build();
    }

    /**
     * The file's or folder's labels become these.
     */
    public static NetParams<BaseItem> setTags(String itemTypedId, List<String> names) {
        return NetParams.builder().url("items/:item_typed_id/tags").post().param("item_typed_id", itemTypedId).param("names", names).result(BaseItem.class).build();
    }
}
