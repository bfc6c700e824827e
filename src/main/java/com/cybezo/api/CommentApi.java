package com.cybezo.api;

import com.cybezo.model.DataTypes;
import com.cybezo.net.scene.NetParams;

public class CommentApi {

    /**
     * The comments of a file, and the one of commentId (0 for none).
     */
    public static NetParams<DataTypes.CommentItemBundle> getCommentItem(long itemId, long commentId) {
        return NetParams.builder().url("comments/items/:item_id").get().param("item_id", itemId).param("comment_id", commentId)
                .result(DataTypes.CommentItemBundle.class).build();
    }

    /**
     * A comment on a file: its text, the members it mentions as typed ids ("user_2,department_10"),
     * and the comment it answers (0 for none).
     */
    public static NetParams<DataTypes.CreateCommentResponse> createComment(long itemId, String comment, String message, long oneCommentId) {
        return NetParams.builder().url("comments").post().param("item_id", itemId).param("content", comment)
                .param("message", message).param("reply_to", oneCommentId).result(DataTypes.CreateCommentResponse.class).build();
    }

    public static NetParams<DataTypes.SimpleResponse> deleteComment(long id) {
        return NetParams.builder().url("comments/:id/delete").post().param("id", id).result(DataTypes.SimpleResponse.class).build();
    }
}
