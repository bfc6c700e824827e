/*
 * Builds the request descriptions for one approval: its info, comments and files, fetched with
 * GET, and closing it with POST. Each puts the approval id as the "id" param next to the ":id" in
 * its url and names the response class to parse.
 */
package com.cybezo.api;

import com.cybezo.model.DataTypes;
import com.cybezo.net.scene.NetParams;

/**
 * The calls of approvals (behaviour reviews) of a download, copy or move.
 */
public class ApprovalApi {

    public static NetParams<DataTypes.ApprovalInfoResponse> getApprovalInfo(long id) {
        return NetParams.builder().url("approvals/:id").get().param("id", id)
                .result(DataTypes.ApprovalInfoResponse.class).build();
    }

    public static NetParams<DataTypes.ReviewInfoComments> getReviewComments(long id) {
        return NetParams.builder().url("approvals/:id/comments").get().param("id", id)
                .result(DataTypes.ReviewInfoComments.class).build();
    }

    public static NetParams<DataTypes.ApprovalFileListResponse> getApprovalFiles(long id) {
        return NetParams.builder().url("approvals/:id/files").get().param("id", id)
                .result(DataTypes.ApprovalFileListResponse.class).build();
    }

    /**
     * The only POST here; its result is a SimpleResponse.
     */
    public static NetParams<DataTypes.SimpleResponse> closeApproval(long id) {
        return NetParams.builder().url("approvals/:id/close").post().param("id", id)
                .result(DataTypes.SimpleResponse.class).build();
    }
}
