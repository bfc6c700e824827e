/*
 * Drives the comment screen for one file: it loads the file with its comment bundle, creates and
 * deletes comments, and opens the file's folder, the member picker and contact pages, reporting
 * results through an IFileCommentView. Network calls go through NetEngine in three ways:
 * synchronously inside a TaskBuilder background task, through enqueue callbacks, or as an RxJava
 * observable observed on the main thread. Network failures from loading, deleting, sending and the
 * folder lookup are routed to handleException. It turns three access-related errors into a
 * blocking dialog whose OK button calls onErrorConfirmed, and passes the rest to CommentPresenter.
 * Each loading indicator shown here has a matching dismiss on both the success and the failure
 * path.
 */
package com.cybezo.comments.file;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.cybezo.CybezoRedirector;
import com.cybezo.api.CommentApi;
import com.cybezo.api.FileFolderApi;
import com.cybezo.base.analysis.AnalysisManager;
import com.cybezo.base.analysis.EventType;
import com.cybezo.base.dialog.LoadingBuilder;
import com.cybezo.base.dialog.SimpleDialogBuilder;
import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.base.framework.exception.ExpectedExceptionHandler;
import com.cybezo.comments.CommentPresenter;
import com.cybezo.contacts.addcontact.presenter.EditMemberPresenter;
import com.cybezo.folderlist.common.ItemOperatorHelper;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.model.Comment;
import com.cybezo.model.DataTypes;
import com.cybezo.model.SpaceType;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.User;
import com.cybezo.net.NetworkException;
import com.cybezo.net.scene.NetCallBack;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.workbench.message.presenter.MessagePresenter;
import com.cybezo.zjut.R;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;

import java.util.List;

import lanronia.execute.TaskBuilder;
import lanronia.execute.process.BaseProcessable;
import lanronia.execute.process.ProcessParam;

/**
 * Extends CommentPresenter and overrides handleException and onActivityResult, adding
 * file-specific cases before falling back to the parent's handling.
 */
public class FileCommentPresenter extends CommentPresenter {
    IFileCommentView commentView;
    MessagePresenter messagePresenter;

    /**
     * The MessagePresenter gets an empty removal callback, so here it only issues message
     * deletions, as loadCommentItem does when loading fails.
     */
    public FileCommentPresenter(final BasePageInterface pageInterface, IFileCommentView userInterface) {
        super(pageInterface);
        this.commentView = userInterface;
        this.messagePresenter = new MessagePresenter(pageInterface, new MessagePresenter.OnMessageRemoveCallback() {
            @Override
            public void onMessageRemoved(long msgId, String alert_event_type) {
            }
        });
    }
    /**
     * Both requests run on the background task, and the view is only called once both succeed. If
     * either fails, the view gets nothing and the error goes to handleException.
     */
    public void loadCommentItem(final long itemId, final long commentId){
        TaskBuilder.getInstance().execute(new BaseProcessable() {
                    @Override
                    protected Object processInBackground(ProcessParam processParam) {
                        // The two requests run one after the other and block the background task;
                        // if the comment item request throws, the file info request is never made.
                        try {
                            DataTypes.CommentItemBundle itemBundle = NetEngine.request(CommentApi.getCommentItem(itemId, commentId)).execute();
                            FileItem fileItem = NetEngine.request(FileFolderApi.getFileInfo(itemId)).execute();
                            commentView.showCommentItem(fileItem, itemBundle);
                        } catch (Exception e) {
                            // A positive commentId is also passed to deleteMessageById before the
                            // error is reported; a zero or negative id skips that step.
                            if (commentId > 0) {
                                messagePresenter.deleteMessageById(commentId);
                            }
                            handleException(e);
                        }
                        return null;
                    }

                    @Override
                    protected void onProcessed(ProcessParam processParam, Object result) {
                    }
                });
    }

    public void showMemberEditor(BasePageInterface pageInterface, FileItem item) {
        EditMemberPresenter.editMembers(pageInterface, item);
    }


    /**
     * Shows a confirmation dialog tagged comment_delete_dialog, and the comment is deleted only
     * from its positive button.
     */
    public void confirmDeleteComment(final Comment comment) {
        SimpleDialogBuilder.builder().message(getString(R.string.sure_delete_the_comment)).positiveText(getString(R.string.delete))
                .negativeText(getString(R.string.ask_next)).clickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // -1 is DialogInterface.BUTTON_POSITIVE, the Delete button; the negative button
                // only closes the dialog.
                if (which == -1) {
                    deleteComment(comment);
                }
            }
        }).build().show(getPageInterface().getSupportFragmentManager(), "comment_delete_dialog");
    }

    /**
     * itemId holds an action label, which is compared with the localized Delete string; any other
     * label is ignored.
     */
    public void handleCommentAction(Comment comment, String itemId) {
        if (getString(R.string.delete).equals(itemId)) {
            confirmDeleteComment(comment);
        }
    }

    /**
     * The view is updated only when the server reports success; a response with success false
     * leaves the view unchanged, while a request failure goes to handleException.
     */
    private void deleteComment(final Comment comment) {
        NetEngine.request(CommentApi.deleteComment(comment.id)).enqueue(new NetCallBack<DataTypes.SimpleResponse>() {
            @Override
            public void onSuccess(DataTypes.SimpleResponse simpleResponse) {
                if (simpleResponse.success) {
                    commentView.onCommentDeleted(comment);
                }
            }

            @Override
            public void onFailure(Exception e) {
                handleException(e);
            }
        });
    }

    /**
     * With a positive parent folder id, the folder is fetched behind a loading indicator and its
     * location is opened. Otherwise the personal space root is opened if the file's full_space is
     * a personal space, and in every other case nothing happens.
     */
    public void gotoItemFolder(final FileItem item) {
        if (item.getParent_folder_id() > 0) {
            showLoading(getString(R.string.please_wait_with_ending), "goto_folder_list");
            ItemOperatorHelper.getInstance(getContext()).loadFolderInfo(item.getParent_folder_id(), new ItemOperatorHelper.OnItemOperatorCallback<FolderItem>() {
                @Override
                public void onSuccess(final FolderItem item) {
                    // A null folder opens nothing, but the loading indicator is still dismissed
                    // below.
                    if (item != null) {
                        getPageInterface().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                SpaceLocation spaceLocation = new SpaceLocation(item);
                                CybezoRedirector.openSpaceLocation(getContext(), spaceLocation, "");
                            }
                        }, 0);
                    }
                    dismissLoading("goto_folder_list");
                }

                @Override
                public void onFailure(Exception e) {
                    // The failure path dismisses too, so every showLoading with the
                    // goto_folder_list tag gets a matching dismissLoading.
                    dismissLoading("goto_folder_list");
                    handleException(e);
                }
            });
        } else {
            if (item.full_space != null && item.full_space.isType(SpaceType.Type.personal_space)) {
                CybezoRedirector.openSpaceLocation(getContext(), new SpaceLocation(new SpaceType(SpaceType.Type.personal_space)), "");
            }
        }

    }

    /**
     * The item id, both text arguments and oneCommentId are passed to createComment unchanged.
     */
    public void sendComment(FileItem itemBundle, String comment, String message, long oneCommentId) {
        // While a loading dialog is showing, the call returns at once, which keeps repeated taps
        // from sending the same comment twice.
        if (LoadingBuilder.isShown(getPageInterface().getSupportFragmentManager())) {
            return;
        }
        // The dialog cannot be cancelled, so it stays up for the whole request; doFinally below
        // removes it after success or error.
        LoadingBuilder.builder().message(getString(R.string.sending)).cancelable(false).build().show(getPageInterface().getSupportFragmentManager());
        // observeOn moves onNext, onError and doFinally to the main thread, so view callbacks and
        // dialogs run on the UI thread.
        NetEngine.request(CommentApi.createComment(itemBundle.id, comment, message, oneCommentId)).toObservable().observeOn(AndroidSchedulers.mainThread())
                .doFinally(new Action() {
                    @Override
                    public void run() {
                        LoadingBuilder.dismiss(getPageInterface().getSupportFragmentManager());
                    }
                }).subscribe(new Observer<DataTypes.CreateCommentResponse>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(DataTypes.CreateCommentResponse wrapper) {
                handleResponse(wrapper);
            }

            @Override
            public void onError(Throwable throwable) {
                // Only a NetworkException is passed on to handleException.
                if (throwable instanceof NetworkException) {
                    handleException((NetworkException) throwable);
                }
            }

            @Override
            public void onComplete() {

            }
        });

    }

    /**
     * The new comment goes to the view first. When the response reports an access exception, the
     * filtered-out receivers and groups are shown as well, and the send event is logged in either
     * case.
     */
    void handleResponse(DataTypes.CreateCommentResponse wrapper) {
        this.commentView.onCommentCreated(wrapper);
        if (wrapper.hasAccessException()) {
            showFilteredOutReceivers(wrapper.filtered_out_message_receivers, wrapper.filtered_out_message_groups);
        }
        AnalysisManager.onEvent(getContext(), EventType.Send_Comment_Text);
    }

    /**
     * Posted to the UI thread because handleException can be reached from loadCommentItem's
     * background task. The dialog cannot be cancelled, so onErrorConfirmed runs only after OK is
     * pressed.
     */
    private void showErrorDialog(final String msg) {
        getPageInterface().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SimpleDialogBuilder.builder().message(msg).positiveText(getString(R.string.ok))
                        .cancelable(false).clickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        commentView.onErrorConfirmed();
                    }
                }).build().show(getPageInterface().getSupportFragmentManager(), "error_confirm");
            }
        });
    }

    /**
     * Maps three error kinds to messages; for example, resource_not_found selects
     * invalid_item_info and opens the error dialog. For any other error info_id stays -1, and
     * because Android resource ids are positive, the info_id > 0 test sends that case to the
     * parent handler.
     */
    @Override
    public void handleException(Throwable e) {
        NetworkException.NetExcep excep = ExpectedExceptionHandler.getNetExcep(e);
        int info_id = -1;
        if (excep == NetworkException.NetExcep.resource_access_denied) {
            info_id = R.string.no_access_to_file_of_comment;
        } else if (excep == NetworkException.NetExcep.resource_not_found) {
            info_id = R.string.invalid_item_info;
        } else if (excep == NetworkException.NetExcep.action_permission_denied) {
            info_id = R.string.no_permission_view_comment;
        }
        if (info_id > 0) {
            showErrorDialog(getContext().getString(info_id));
        } else {
            super.handleException(e);
        }

    }

    /**
     * Request code 203 with RESULT_OK is handled here and returns true even when the extras are
     * missing or no member was chosen, but the view is updated only for a non-empty selection. All
     * other results go to the parent.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 203 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getExtras() != null) {
                List<User> list = EditMemberPresenter.getSelectedMembers(data.getExtras());
                if (!list.isEmpty()) {
                    commentView.showMembers(list);
                }
            }
            return true;
        }
        return super.onActivityResult(requestCode, resultCode, data);
    }

    public void openContact(Contact contact) {
        CybezoRedirector.openContactDetail(pageInterface.getActivityContext(), contact);
    }
}
