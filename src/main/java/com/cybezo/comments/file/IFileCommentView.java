/*
 * View contract the file comment presenter calls to show the loaded file and bundle, show the
 * selected members and report a confirmed error.
 */
package com.cybezo.comments.file;

import com.cybezo.comments.ICommentView;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.user.User;

import java.util.List;

public interface IFileCommentView extends ICommentView {
    void showCommentItem(FileItem fileItem, DataTypes.CommentItemBundle itemBundle);

    void showMembers(List<User> members);

    void onErrorConfirmed();

}
