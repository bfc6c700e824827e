package com.cybezo.api;

import com.cybezo.model.DataTypes;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.UserDetail;
import com.cybezo.net.scene.NetParams;

public class EnterpriseApi {

    /**
     * The enterprises, and users outside any enterprise, that share folders with the user.
     */
    public static NetParams<DataTypes.CollabEnterpriseBundle> getCollabEnterprises() {
        return NetParams.builder().url("enterprises/collab").get().result(DataTypes.CollabEnterpriseBundle.class).build();
    }

    /**
     * A member with the departments the member belongs to; folderId (0 for none) names a folder
     * whose collaboration makes a member of another enterprise visible.
     */
    public static NetParams<Contact> getMember(long userId, long folderId) {
        return NetParams.builder().url("users/:user_id").get().param("user_id", userId).param("folder_id", folderId)
                .result(Contact.class).build();
    }

    /**
     * What the enterprise's admin may do with the member.
     */
    public static NetParams<UserDetail> getMemberDetail(long userId) {
        return NetParams.builder().url("users/:user_id/admin").get().param("user_id", userId)
                .result(UserDetail.class).build();
    }

    /**
     * The admin takes the member out of the enterprise.
     */
    public static NetParams<DataTypes.SimpleResponse> removeMember(long userId) {
        return NetParams.builder().url("users/:user_id/remove").post().param("user_id", userId)
                .result(DataTypes.SimpleResponse.class).build();
    }
}
