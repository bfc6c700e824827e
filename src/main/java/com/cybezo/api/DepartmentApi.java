package com.cybezo.api;

import com.cybezo.model.DataTypes;
import com.cybezo.net.scene.NetParams;

import java.util.List;

public class DepartmentApi {

    /**
     * The departments the user belongs to.
     */
    public static NetParams<DataTypes.UserDepartmentsResponse> getUserDepartments() {
        return NetParams.builder().url("users/me/departments").get().result(DataTypes.UserDepartmentsResponse.class).build();
    }

    /**
     * The root of the user's department tree, with the departments under it.
     */
    public static NetParams<DataTypes.UserRootDepartmentBundle> getUserRootDepartments() {
        return NetParams.builder().url("users/me/root_department").get().result(DataTypes.UserRootDepartmentBundle.class).build();
    }

    /**
     * A department with the departments under it; isFilter keeps only those the user may open.
     */
    public static NetParams<DataTypes.DepartmentInfoBundle> getDepartmentInfo(long id, boolean isFilter) {
        return NetParams.builder().url("departments/:id").get().param("id", id).param("is_filter", isFilter)
                .result(DataTypes.DepartmentInfoBundle.class).build();
    }

    /**
     * The members of a department and of those under it, or only its own with directMembersOnly.
     */
    public static NetParams<DataTypes.DepartmentContactsBundle> getDepartmentMembers(long id, boolean directMembersOnly) {
        return NetParams.builder().url("departments/:id/members").get().param("id", id).param("direct_only", directMembersOnly)
                .result(DataTypes.DepartmentContactsBundle.class).build();
    }

    public static NetParams<DataTypes.DepartmentContactsBundle> searchMembers(long id, String keywords, boolean directMembersOnly, int pageNumber) {
        return NetParams.builder().url("departments/:id/members/search").get().param("id", id).param("keywords", keywords)
                .param("direct_only", directMembersOnly).param("page_number", pageNumber)
                .result(DataTypes.DepartmentContactsBundle.class).build();
    }

    /**
     * Item counts of spaces: a department's id, 0 for the personal space, -1 for the
     * collaboration space.
     */
    public static NetParams<DataTypes.SpaceItemCountResponse> getSpaceItemCount(List<Long> ids) {
        return NetParams.builder().url("spaces/item_counts").post().param("ids", ids)
                .result(DataTypes.SpaceItemCountResponse.class).build();
    }
}
