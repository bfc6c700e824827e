/*
 * Serializable value that records where the picker stands: a space type and, optionally, a folder
 * inside it, built from a folder, a department or a bare space type. Its queries report which kind
 * of space it is, whether uploading is allowed there, which icon type and names to show, and the
 * folder and department ids, counting an absent id as 0. Equality and hashing combine the two ids
 * with the space type string.
 */
package com.cybezo.folderselect;

import android.content.Context;

import com.cybezo.base.baseutils.FileIconUtils;
import com.cybezo.folderlist.PermissionsManager;
import com.cybezo.folderlist.holder.holdertools.ItemHolderTools;
import com.cybezo.model.FileType;
import com.cybezo.model.SpaceType;
import com.cybezo.model.department.Department;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.permission.SpacePermission;

import java.io.Serializable;

public class SpaceLocation implements Serializable {
    public SpaceType spaceType;
    public FolderItem folderItem;
    public long timesamp;


    /**
     * Takes the space from the folder's full_space, so the folder must not be null.
     */
    public SpaceLocation(FolderItem folderItem) {
        this.folderItem = folderItem;
        this.spaceType = this.folderItem.full_space;
    }

    /**
     * Builds a department space with no folder, for which isDepartmentSpace is true.
     */
    public SpaceLocation(Department department) {
        this.spaceType = new SpaceType(department);
    }

    public SpaceLocation(SpaceType spaceType) {
        this.spaceType = spaceType;
    }

    public boolean isInFolder() {
        return folderItem != null;
    }

    public boolean isDepartmentSpace() {
        return spaceType != null && spaceType.department != null && folderItem == null;
    }

    public boolean isPersionalSpace() {
        return spaceType != null && spaceType.type.equals(SpaceType.Type.personal_space.name());
    }

    public boolean isCollabSpace() {
        return spaceType != null && spaceType.type.equals(SpaceType.Type.collab_space.name());
    }

    public boolean isExternalSpace() {
        return spaceType != null && spaceType.type.equals(SpaceType.Type.external_space.name());
    }

    /**
     * The most specific level decides: a folder's upload right, else the department's create-file
     * right, else only the personal space allows uploading. For example, a bare collab space
     * returns false.
     */
    public boolean shouldUpload() {
        if (folderItem != null) {
            return PermissionsManager.canUpload(folderItem.parsePermissions());
        }
        if (spaceType != null && spaceType.department != null) {
            return PermissionsManager.canCreateFile(SpacePermission.parse(spaceType.department.getPermissions()));
        }
        return spaceType != null && spaceType.type.equals(SpaceType.Type.personal_space.name());
    }

    /**
     * Without a folder, spaceType must be set; any type not matched below gets the personal folder
     * type.
     */
    public FileType getFileType() {
        if (folderItem != null) {
            return FileIconUtils.getFileType(folderItem);
        } else if (SpaceType.Type.department_space.name().equals(spaceType.type)) {
            return FileType.department_folder;
        } else if (SpaceType.Type.collab_space.name().equals(spaceType.type)) {
            return FileType.collab_folder;
        } else if (SpaceType.Type.external_space.name().equals(spaceType.type)) {
            return FileType.external_collab_folder;
        } else {
            return FileType.persional_folder;
        }
    }

    public String getFileName() {
        if (folderItem != null)
            return folderItem.name;
        return "";
    }

    public String getPathName(Context context) {
        if (folderItem != null)
            return folderItem.name;
        return ItemHolderTools.getSpaceName(context, spaceType);
    }

    /**
     * @return 0 if not in a folder
     */
    public long getFolderId() {
        if (folderItem != null)
            return folderItem.id;
        return 0;
    }

    public long getDepartmentId() {
        if (spaceType != null && spaceType.department != null) {
            return spaceType.department.getId();
        }
        return 0;
    }

    public Department getDepartment() {
        return spaceType != null ? spaceType.department : null;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof SpaceLocation) {

            SpaceLocation location = (SpaceLocation) obj;

            // Two department spaces with the same type string still differ when their department
            // ids differ. With no space type on either side, the ids alone decide, and a null type
            // never matches a set one.
            return location.getFolderId() == getFolderId() &&
                    location.getDepartmentId() == getDepartmentId() &&
                    ((spaceType != null && location.spaceType != null && spaceType.type.equals(location.spaceType.type)) || spaceType == location.spaceType);
        }
        return false;
    }

    @Override
    public int hashCode() {
        long folderId = getFolderId();
        long departmentId = getDepartmentId();
        // Folds each 64-bit id into 32 bits the way Long.hashCode does, then mixes in the type
        // string with the usual multiplier of 31.
        int result = (int) (folderId ^ (folderId >>> 32));
        result = 31 * result + (int) (departmentId ^ (departmentId >>> 32));
        result = 31 * result + (spaceType != null && spaceType.type != null ? spaceType.type.hashCode() : 0);
        return result;
    }
}
