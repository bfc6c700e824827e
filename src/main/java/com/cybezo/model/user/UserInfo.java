/*
 * Carries the signed-in user's identity, enterprise and the per-user flags that switch features on
 * or off, each read through a plain getter. Equality and hash rest on id alone, and the hash
 * matches User's, so a UserInfo and a User with the same id hash alike.
 */
package com.cybezo.model.user;

import java.io.Serializable;

/**
 * The signed-in user, as the server's current-user call gives it.
 */
public class UserInfo implements Serializable {
    public long id;
    public String name;
    public String login;
    public long enterprise_id;
    /**
     * Its plan_functional_type can be tested with EnterpriseInfo.FuncType.isType.
     */
    public EnterpriseInfo enterprise;
    public boolean personal_user;
    public boolean is_personal_space_closed;
    public boolean display_personal_files_before_departments;
    /**
     * Days a deleted item stays in the trash.
     */
    public int trash_period;
    /**
     * How the department spaces show: -1, 0 or 1 (1 includes sub-departments).
     */
    public int spaceDepartmentStatus;
    public boolean departmentVisible;
    public boolean reviewEnable;
    public boolean collectionEnable;
    public boolean supportPrint;
    public boolean supportDocScan;
    public boolean yiQiXieEnable;
    public boolean videoPreviewEnable;
    public boolean audioPreviewEnable;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLogin() {
        return login;
    }

    public long getEnterprise_id() {
        return enterprise_id;
    }

    public EnterpriseInfo getEnterprise() {
        return enterprise;
    }

    public boolean isPersonal_user() {
        return personal_user;
    }

    public boolean is_personal_space_closed() {
        return is_personal_space_closed;
    }

    public boolean isDisplay_personal_files_before_departments() {
        return display_personal_files_before_departments;
    }

    public int getTrash_period() {
        return trash_period;
    }

    public int getSpaceDepartmentStatus() {
        return spaceDepartmentStatus;
    }

    public boolean isDepartmentVisible() {
        return departmentVisible;
    }

    public boolean isReviewEnable() {
        return reviewEnable;
    }

    public boolean isCollectionEnable() {
        return collectionEnable;
    }

    public boolean isSupportPrint() {
        return supportPrint;
    }

    public boolean isSupportDocScan() {
        return supportDocScan;
    }

    public boolean isYiQiXieEnable() {
        return yiQiXieEnable;
    }

    public boolean isVideoPreviewEnable() {
        return videoPreviewEnable;
    }

    public boolean isAudioPreviewEnable() {
        return audioPreviewEnable;
    }

    /**
     * The same person: another UserInfo or a member (User) with this id.
     */
    @Override
    public boolean equals(Object o) {
        // A UserInfo is tested first because it is not a User; any other type, or null, falls
        // through to the User test and gives false unless it is a User with this id.
        if (o instanceof UserInfo) {
            return id == ((UserInfo) o).id;
        }
        return o instanceof User && id == ((User) o).getId();
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by xoring its high and low halves, the same as
        // User.hashCode, so equal ids give equal hashes; id 5 gives 5, and id 2^32 gives 1.
        return (int) (id ^ (id >>> 32));
    }
}
