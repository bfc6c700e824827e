package com.cybezo.comments;

import com.cybezo.model.Comment;
import com.cybezo.model.DataTypes;

/**
 * A page of comments: told when a comment is sent or deleted.
 */
public interface ICommentView {

    void onCommentCreated(DataTypes.CreateCommentResponse response);

    void onCommentDeleted(Comment comment);
}
