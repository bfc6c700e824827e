package com.cybezo.api;

import com.cybezo.model.DataTypes;
import com.cybezo.model.ExternalCollaberInviteResponse;
import com.cybezo.net.scene.NetParams;

import java.util.List;

public class CollabApi {

    public static NetParams<DataTypes.CollabFolderItemBundle> getCollabFolderInfo(String collabId) {
        return NetParams.builder().url("collabs/:collab_id").get().param("collab_id", collabId)
                .result(DataTypes.CollabFolderItemBundle.class).build();
    }

    public static NetParams<DataTypes.CollabFolderItemBundle> getCollabFolderMembers(String collabId) {
        return NetParams.builder().url("collabs/:collab_id/members").get().param("collab_id", collabId)
                .result(DataTypes.CollabFolderItemBundle.class).build();
    }

    /**
     * The collaboration that an invitation link's token names.
     */
    public static NetParams<DataTypes.CollabFolderItemBundle> getCollabFolderInfoByToken(String token) {
        return NetParams.builder().url("collab_invitations/:token").get().param("token", token)
                .result(DataTypes.CollabFolderItemBundle.class).build();
    }

    public static NetParams<DataTypes.CollabFolderItemBundle> getCollabFolderMembersByToken(String token) {
        return NetParams.builder().url("collab_invitations/:token/members").get().param("token", token)
                .result(DataTypes.CollabFolderItemBundle.class).build();
    }

    /**
     * The user leaves the collaboration.
     */
    public static NetParams<DataTypes.SimpleResponse> exitCollab(long collabId) {
        return NetParams.builder().url("collabs/:collab_id/exit").post().param("collab_id", collabId)
                .result(DataTypes.SimpleResponse.class).build();
    }

    /**
     * Removes the member that removeUniqueNo names by kind and id, such as "user_2".
     */
    public static NetParams<DataTypes.SimpleResponse> removeCollaber(long collabId, String removeUniqueNo) {
        return NetParams.builder().url("collabs/:collab_id/remove").post().param("collab_id", collabId)
                .param("collaber", removeUniqueNo).result(DataTypes.SimpleResponse.class).build();
    }

    /**
     * Invites someone outside the enterprise to a folder by email, or by phone as "(+code)number";
     * captcha is the picture captcha's text, empty when none is shown.
     */
    public static NetParams<ExternalCollaberInviteResponse> inviteExternalCollaber(long folderId, String identifier, String role, String note, String captcha) {
        return NetParams.builder().url("external_collaborators").post().param("folder_id", folderId).param("identifier", identifier)
                .param("role", role).param("note", note).param("captcha", captcha)
                .result(ExternalCollaberInviteResponse.class).build();
    }

    /**
     * Invites members of the enterprise to a folder, each named as removeCollaber names it, with
     * the role.
     */
    public static NetParams<DataTypes.SimpleResponse> inviteCollabers(long folderId, List<String> collaberUniqueNos, String role) {
        return NetParams.builder().url("folders/:folder_id/collabers").post().param("folder_id", folderId)
                .param("collabers", collaberUniqueNos).param("role", role).result(DataTypes.SimpleResponse.class).build();
    }

    /**
     * Gives the member that collaberUniqueNo names (see removeCollaber) another role.
     */
    public static NetParams<DataTypes.SimpleResponse> changeCollaberRole(long collabId, String collaberUniqueNo, String role) {
        return NetParams.builder().url("collabs/:collab_id/role").post().param("collab_id", collabId)
                .param("collaber", collaberUniqueNo).param("role", role).result(DataTypes.SimpleResponse.class).build();
    }
}
