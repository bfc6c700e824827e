/*
 * Answers whether the current user may act on items, mostly by looking for one flag in the
 * Permissions array an item parses for itself. A null array fails every single-flag check. The
 * list checks return false for a null or empty list and otherwise require each item to pass. A few
 * checks also read the current user from AppDataCache, for lock ownership and for video and audio
 * preview settings. Deleting a department-space root instead depends on that department's space
 * permissions, which may be loaded through DepartmentService; ItemMenuCreator uses these answers
 * to add or disable menu entries.
 */
package com.cybezo.folderlist;

import android.content.Context;

import com.cybezo.ext.utils.CollectionUtils;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.SpaceType.Type;
import com.cybezo.model.coredata.DepartmentService;
import com.cybezo.model.department.Department;
import com.cybezo.model.filecache.CybezoFileCache;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.permission.Permissions;
import com.cybezo.model.permission.SpacePermission;
import com.cybezo.model.user.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class PermissionsManager {
    public static boolean canPreview(Permissions[] permissions) {
        return permissions != null && Permissions.contains(permissions, Permissions.item_preview);
    }

    /**
     * Copy has no flag of its own; it is allowed exactly when download is.
     */
    public static boolean canCopy(Permissions[] permissions) {
        return canDownload(permissions);
    }

    public static boolean canDownload(Permissions[] permissions) {
        return permissions != null && Permissions.contains(permissions, Permissions.item_download);
    }

    /**
     * True only for a non-empty list in which each item has both item_download and item_delete;
     * the first failing item ends the loop.
     */
    public static boolean canDownloadAndDeleteAll(List<? extends BaseItem> items) {
        if (items == null) {
            return false;
        }
        if (items.isEmpty()) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            if (!canDownloadAndDelete(items.get(i).parsePermissions())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Rename is governed by the edit_properties flag.
     */
    public static boolean canRename(Permissions[] permissions) {
        return canEditProperties(permissions);
    }

    /**
     * An item with no lock_user is not locked by another user. A lock whose user id matches
     * AppDataCache's current user also yields false.
     */
    public static boolean isLockedByOther(BaseItem item) {
        return item.lock_user != null && item.lock_user.getId() != AppDataCache.getUserInfo().getId();
    }

    /**
     * Any folder in the list makes this false, even with download permission.
     */
    public static boolean allDownloadableFiles(List<BaseItem> items) {
        if (items == null) {
            return false;
        }
        if (items.isEmpty()) {
            return false;
        }

        for (BaseItem item : items) {
            if (!canDownload(item.parsePermissions()) || item.isFolder()) {
                return false;
            }
        }
        return true;
    }

    public static boolean canDelete(Permissions[] permissions) {
        return permissions != null && Permissions.contains(permissions, Permissions.item_delete);
    }

    public static boolean canRestore(Permissions[] permissions) {
        return permissions != null && Permissions.contains(permissions, Permissions.item_restore);
    }

    public static boolean canShare(Permissions[] permissions) {
        return permissions != null && Permissions.contains(permissions, Permissions.item_share);
    }

    public static boolean canEditProperties(Permissions[] permissions) {
        return permissions != null && Permissions.contains(permissions, Permissions.edit_properties);
    }

    public static boolean canUpload(Permissions[] permissions) {
        return permissions != null && Permissions.contains(permissions, Permissions.item_upload);
    }

    public static boolean canCreateCollab(Permissions[] permissions) {
        return permissions != null && Permissions.contains(permissions, Permissions.item_create_collab);
    }

    public static boolean canComment(Permissions[] permissions) {
        return permissions != null && Permissions.contains(permissions, Permissions.item_create_comment);
    }


    /**
     * 文件是否可以执行删除和移动操作
     */
    public static boolean canMoveItems(Context context, List<? extends BaseItem> items) {
        return PermissionsManager.canDeleteItems(context, items) && PermissionsManager.canDownloadAll(items);
    }


    /**
     * Returns true at the first item locked by someone else, and false for an empty list. A null
     * list makes the for-each loop throw NullPointerException.
     */
    public static boolean containsLockedItem(List<? extends BaseItem> itemList) {
        for (BaseItem target : itemList) {
            if (isLockedByOther(target)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same null behaviour as containsLockedItem; an empty list gives false.
     */
    public static boolean containsFolder(List<BaseItem> items) {
        for (BaseItem item : items) {
            if (item.isFolder()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 文件夹允许执行删除操作，或者所有文件都允许执行删除操作
     */
    public static boolean canDeleteItems(Context context, List<? extends BaseItem> targets) {
        if (targets == null) {
            return false;
        }
        if (targets.isEmpty()) {
            return false;
        }

        for (BaseItem item : targets) {
            // A root item (parent_folder_id zero or below) in a department space is judged by the
            // department's space permissions instead of its own item_delete flag.
            if (item.parent_folder_id <= 0 && item.full_space != null && item.full_space.isType(Type.department_space)) {
                if (item.full_space.department != null) {
                    List<String> permissions = item.full_space.department.getPermissions();
                    // If the embedded department carries no permission strings, the department is
                    // looked up by id. If that lookup returns null, the item's own empty or null
                    // list is kept.
                    if (permissions == null || permissions.isEmpty()) {
                        Department department = DepartmentService.getInstance(context).queryById(item.full_space.department.getId());
                        if (department != null) {
                            permissions = department.getPermissions();
                        }
                    }
                    // This return leaves the loop, so the first such root item decides the result
                    // and items after it are not checked.
                    return SpacePermission.contains(permissions, SpacePermission.delete_folder);
                }
                // A department-space root without embedded department data is treated as not
                // deletable.
                return false;
            } else if (!canDelete(item.parsePermissions())) {
                return false;
            }
        }
        return true;
    }

    /**
     * 文件夹允许执行删除操作，或者所有文件都允许执行删除操作
     */
    public static boolean canDeleteItemArray(Context context, BaseItem... targets) {
        // Wraps the varargs into a new list, so single-item callers such as the menu builders
        // reuse the list rule.
        return PermissionsManager.canDeleteItems(context, CollectionUtils.addAll(new ArrayList<BaseItem>(), targets));
    }

    public static boolean canMoveItemArray(Context context, BaseItem... targets) {
        return PermissionsManager.canMoveItems(context, CollectionUtils.addAll(new ArrayList<BaseItem>(), targets));
    }

    public static boolean canDownloadAll(List<? extends BaseItem> items) {
        if (items == null) {
            return false;
        }
        if (items.isEmpty()) {
            return false;
        }

        for (int i = 0; i < items.size(); i++) {
            if (!canDownload(items.get(i).parsePermissions())) {
                return false;
            }
        }
        return true;

    }

    /**
     * Gives the same result as canDownloadAll, because canCopy delegates to canDownload.
     */
    public static boolean canDownloadAllForCopy(List<? extends BaseItem> items) {
        if (items == null) {
            return false;
        }
        if (items.isEmpty()) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            if (!canCopy(items.get(i).parsePermissions())) {
                return false;
            }
        }
        return true;
    }


    /**
     * Requires item_restore on each item of a non-empty list.
     */
    public static boolean canRestoreAll(List<BaseItem> items) {
        if (items == null) {
            return false;
        }
        if (items.isEmpty()) {
            return false;
        }
        for (BaseItem item : items) {
            if (!canRestore(item.parsePermissions())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Any folder fails, and each file must carry item_preview.
     */
    public static boolean canPreviewAllFiles(List<? extends BaseItem> items) {
        if (items == null) {
            return false;
        }
        if (items.isEmpty()) {
            return false;
        }
        for (BaseItem item : items) {
            if (item.isFolder() || !canPreview(item.parsePermissions())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Stricter than canPreviewAllFiles: each item must be a non-folder with both download and
     * preview flags. Video and audio also need the matching user setting, and yiqixie and zip
     * items always fail. ItemMenuCreator uses this check to decide on its offline entries.
     */
    public static boolean canPreviewItems(List<? extends BaseItem> items) {
        if (items == null) {
            return false;
        }
        if (items.isEmpty()) {
            return false;
        }
        // Read once before the loop, since every item is checked against the same user.
        UserInfo currentUser = AppDataCache.getUserInfo();
        for (BaseItem item : items) {
            Permissions[] permissions = item.parsePermissions();
            if (item.isFolder() || !canDownload(permissions)) {
                return false;
            }

            if (!canPreview(permissions)) {
                return false;
            } else if (CybezoFileCache.isVideoItem(item) && !currentUser.isVideoPreviewEnable()) {
                return false;
            } else if (CybezoFileCache.isAudioItem(item) && !currentUser.isAudioPreviewEnable()) {
                return false;
            } else if (CybezoFileCache.isYiqixieItem(item)) {
                return false;
            } else if (CybezoFileCache.isZipItem(item)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only a null array counts as having no permissions; an empty array returns false.
     */
    public static boolean hasNoPermissions(Permissions[] permissions) {
        return permissions == null;
    }

    /**
     * Uses space-level SpacePermission flags rather than item Permissions.
     */
    public static boolean canCreateFile(SpacePermission[] permissions) {
        return SpacePermission.contains(permissions, SpacePermission.create_file);
    }

    public static boolean canCreateFolder(SpacePermission[] permissions) {
        return SpacePermission.contains(permissions, SpacePermission.create_folder);
    }

    /**
     * Both flags are required; canDownloadAndDeleteAll applies this to each item.
     */
    public static boolean canDownloadAndDelete(Permissions[] permissions) {
        return canDownload(permissions) && canDelete(permissions);
    }
}
