package com.cybezo.api;

import com.cybezo.model.DataTypes;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.process.review.ReviewFileItem;
import com.cybezo.model.process.review.ReviewSubmitRequest;
import com.cybezo.net.scene.NetParams;

import java.util.ArrayList;
import java.util.List;

/**
 * The calls of document reviews.
 */
public class ReviewApi {

    /**
     * The reviews of one kind, newest first: review_type 0 those waiting for the user's review,
     * 1 those the user submitted, 2 all the user reviews. A page follows paging_item, the last
     * review of the page before (an item of id 0 for the first page).
     */
    public static NetParams<DataTypes.ReviewListResponse> reviewList(int review_type, BaseItem paging_item) {
        return NetParams.builder().url("reviews").get().param("review_type", review_type)
                .param("paging_item_id", paging_item.id).result(DataTypes.ReviewListResponse.class).build();
    }

    public static NetParams<DataTypes.ReviewInfoResponse> reviewInfo(long request_id) {
        return NetParams.builder().url("reviews/:request_id").get().param("request_id", request_id)
                .result(DataTypes.ReviewInfoResponse.class).build();
    }

    /**
     * The feeds from last_index on (0 for the first page).
     */
    public static NetParams<DataTypes.ReviewInfoFeeds> reviewInfoFeeds(long request_id, int last_index) {
        return NetParams.builder().url("reviews/:request_id/feeds").get().param("request_id", request_id)
                .param("last_index", last_index).result(DataTypes.ReviewInfoFeeds.class).build();
    }

    public static NetParams<DataTypes.ReviewInfoComments> reviewComments(long request_id) {
        return NetParams.builder().url("reviews/:request_id/comments").get().param("request_id", request_id)
                .result(DataTypes.ReviewInfoComments.class).build();
    }

    public static NetParams<DataTypes.ReviewFileListResponse> reviewFiles(long request_id) {
        return NetParams.builder().url("reviews/:request_id/files").get().param("request_id", request_id)
                .result(DataTypes.ReviewFileListResponse.class).build();
    }

    public static NetParams<DataTypes.ReviewFileHistoryListResponse> reviewFileHistory(long request_id, long file_id) {
        return NetParams.builder().url("reviews/:request_id/files/:file_id/history").get().param("request_id", request_id)
                .param("file_id", file_id).result(DataTypes.ReviewFileHistoryListResponse.class).build();
    }

    /**
     * The current version of the file of each item.
     */
    public static NetParams<DataTypes.FileVersionListResponse> fileVersions(List<ReviewFileItem> items) {
        List<Long> fileIds = new ArrayList<>();
        for (ReviewFileItem item : items) {
            fileIds.add(item.file_version.file_id);
        }
        return NetParams.builder().url("reviews/file_versions").post().param("file_ids", fileIds)
                .result(DataTypes.FileVersionListResponse.class).build();
    }

    /**
     * action is a ReviewAction value; a comment may be empty.
     */
    public static NetParams<DataTypes.SimpleResponse> reviewAction(long request_id, String action, String comment) {
        return NetParams.builder().url("reviews/:request_id/action").post().param("request_id", request_id)
                .param("action", action).param("comment", comment).result(DataTypes.SimpleResponse.class).build();
    }

    public static NetParams<DataTypes.SimpleResponse> reviewActionWithUser(long request_id, String action, long user_id, String comment) {
        return NetParams.builder().url("reviews/:request_id/action").post().param("request_id", request_id)
                .param("action", action).param("user_id", user_id).param("comment", comment)
                .result(DataTypes.SimpleResponse.class).build();
    }

    /**
     * The users who review the current step from now on.
     */
    public static NetParams<DataTypes.SimpleResponse> assignReviewers(long request_id, List<Long> userIds) {
        return NetParams.builder().url("reviews/:request_id/reviewers").post().param("request_id", request_id)
                .param("user_ids", userIds).result(DataTypes.SimpleResponse.class).build();
    }

    public static NetParams<DataTypes.SimpleResponse> submitReview(ReviewSubmitRequest request) {
        return NetParams.builder().url("reviews").post().param("name", request.name).param("file_ids", request.file_ids)
                .param("nodes", request.nodes).result(DataTypes.SimpleResponse.class).build();
    }

    /**
     * Starts request.review_id again from its first step, with the files at their current
     * versions.
     */
    public static NetParams<DataTypes.SimpleResponse> resubmitReview(ReviewSubmitRequest request) {
        return NetParams.builder().url("reviews/:review_id/resubmit").post().param("review_id", request.review_id)
                .param("name", request.name).param("file_ids", request.file_ids).param("nodes", request.nodes)
                .result(DataTypes.SimpleResponse.class).build();
    }

    public static NetParams<DataTypes.SimpleResponse> withdrawReview(long request_id) {
        return NetParams.builder().url("reviews/:request_id/withdraw").post().param("request_id", request_id)
                .result(DataTypes.SimpleResponse.class).build();
    }
}
