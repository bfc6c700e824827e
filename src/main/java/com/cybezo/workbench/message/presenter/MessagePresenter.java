/*
 * Acts on one message: redirectMessage picks a screen by message type, while deleteMessage and
 * markMessageRead send the request and, on success, update MessageService's stored copy and report
 * to the listener the presenter was built with. Each constructor sets only one of the two
 * listeners and leaves the other null, and the callbacks check each one before using it. A failure
 * of either request goes to handleException and leaves the stored copy and the page unchanged.
 */
package com.cybezo.workbench.message.presenter;

import android.content.Intent;
import android.text.TextUtils;

import com.cybezo.CybezoRedirector;
import com.cybezo.api.MessageApi;
import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.base.framework.eventprocesser.BaseEventPresenter;
import com.cybezo.collab.presenter.CollabFolderInfoPresenter;
import com.cybezo.collab.presenter.ICollabInfoView;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.model.DataTypes;
import com.cybezo.model.coredata.MessageService;
import com.cybezo.model.message.IMessageBean;
import com.cybezo.model.message.Message;
import com.cybezo.model.message.MessageSearch;
import com.cybezo.model.message.MessageType;
import com.cybezo.net.scene.NetCallBack;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.workbench.message.follow.FollowMessageListActivity;
import com.cybezo.workbench.message.view.IMessageView;
import com.cybezo.zjut.R;

/**
 * Acts on single messages: opens what a message is about, marks it read, deletes it; the server
 * first, then the local copy and the page.
 */
public class MessagePresenter extends BaseEventPresenter {

    /**
     * A message was deleted: its id and its type (null when it was not stored locally).
     */
    public interface OnMessageRemoveCallback {
        void onMessageRemoved(long msgId, String alert_event_type);
    }

    /**
     * Null when built with the remove callback; deletes and reads then reach no page.
     */
    private IMessageView view;
    /**
     * Null when built with a view; only deleteMessage uses it, and markMessageRead reports only to
     * the view.
     */
    private OnMessageRemoveCallback removeCallback;

    public MessagePresenter(BasePageInterface pageInterface, IMessageView view) {
        super(pageInterface);
        this.view = view;
    }

    public MessagePresenter(BasePageInterface pageInterface, OnMessageRemoveCallback removeCallback) {
        super(pageInterface);
        this.removeCallback = removeCallback;
    }

    /**
     * With no bean the view is not told; only removeCallback hears of the deletion.
     */
    public void deleteMessageById(long id) {
        deleteMessage(id, null);
    }

    /**
     * A search hit's delete or mark-as-read button, by its label.
     */
    public void onMenuAction(MessageSearch.BaseMessage message, String label) {
        // Search hits pass themselves as the bean, so the view can find the hit it shows.
        if (getString(R.string.delete).equals(label)) {
            deleteMessage(message.getMessageId(), message);
        } else if (getString(R.string.mark_as_read).equals(label)) {
            markMessageRead(message.getMessageId(), message);
        }
    }

    /**
     * Opens the screen of what the message is about, marking the message read first when
     * markRead; false when the app has no screen for it.
     */
    public boolean redirectMessage(Message message, boolean markRead) {
        // Stays null except for follow messages, which open a local activity; the other types
        // start their screens through CybezoRedirector or the collab loader.
        Intent intent = null;
        if (message.isType(MessageType.follow)) {
            intent = new Intent(getContext(), FollowMessageListActivity.class).putExtra("message", message);
        } else if (message.isType(MessageType.share_link)) {
            CybezoRedirector.openShareInfo(getContext(), message, null);
        } else if (message.isType(MessageType.collab)) {
            // Collab messages need no object_typed_id; the collaboration id comes from their
            // content bundle.
            openCollabFolder(message.getMessageContent(Message.CollabItemBundle.class).id);
        } else if (TextUtils.isEmpty(message.object_typed_id)) {
            return false;
        } else if (message.isType(MessageType.comment)) {
            CybezoRedirector.gotoComment(getContext(), objectId(message), true);
        } else if (message.isType(MessageType.review)) {
            CybezoRedirector.openReview(getContext(), objectId(message));
        } else if (message.isType(MessageType.behavior_review)) {
            CybezoRedirector.openApproval(getContext(), objectId(message));
        } else {
            // Unknown types return before the mark-read step, so the message stays unread.
            return false;
        }
        if (intent != null) {
            getContext().startActivity(intent);
        }
        // Skipped for a message already read (unread_count 0); the request goes out after the
        // screen is started and is not waited for.
        if (markRead && message.getUnread_count() > 0) {
            markMessageRead(message.getId(), message);
        }
        return true;
    }

    /**
     * The id at the end of the message's object_typed_id, such as 42 of "review_42".
     */
    private static long objectId(Message message) {
        // Splits on every underscore and parses the last part, so "a_b_42" also gives 42; a last
        // part that is not a number throws NumberFormatException.
        String[] typedId = message.object_typed_id.split("_");
        return Long.parseLong(typedId[typedId.length - 1]);
    }

    /**
     * The folder of the collaboration that the message invites to, once loaded.
     */
    private void openCollabFolder(long collabId) {
        // Only showCollabFolderInfo acts. The folder screen opens when the info arrives, so
        // redirectMessage has already returned true by then.
        new CollabFolderInfoPresenter(getPageInterface(), new ICollabInfoView() {
            @Override
            public void showCollabFolderInfo(DataTypes.CollabFolderItemBundle bundle) {
                CybezoRedirector.openSpaceLocation(getContext(), new SpaceLocation(bundle.folder), "");
            }

            @Override
            public void showCollabFolderMembers(DataTypes.CollabFolderItemBundle bundle) {
            }
        }).loadCollabFolderItem(String.valueOf(collabId));
    }

    protected void deleteMessage(final long id, final IMessageBean bean) {
        NetEngine.request(MessageApi.deleteMessages(id)).enqueue(new NetCallBack<DataTypes.SimpleResponse>() {
            @Override
            public void onSuccess(DataTypes.SimpleResponse response) {
                // Read before the delete, because the type sent to removeCallback comes from the
                // stored copy; a message that was never stored sends null.
                Message stored = MessageService.getInstance().queryMessage(id);
                MessageService.getInstance().deleteMessage(id);
                // The view is told only when a bean was given, so deleteMessageById reaches
                // removeCallback alone.
                if (view != null && bean != null) {
                    view.onMessageRemoved(bean);
                }
                if (removeCallback != null) {
                    removeCallback.onMessageRemoved(id, stored != null ? stored.type : null);
                }
            }

            @Override
            public void onFailure(Exception e) {
                handleException(e);
            }
        });
    }

    protected void markMessageRead(final long id, final IMessageBean bean) {
        NetEngine.request(MessageApi.markMessagesRead(id)).enqueue(new NetCallBack<DataTypes.SimpleResponse>() {
            @Override
            public void onSuccess(DataTypes.SimpleResponse response) {
                // The stored copy is changed only if it exists; a message not stored locally still
                // has its bean updated.
                Message stored = MessageService.getInstance().queryMessage(id);
                if (stored != null) {
                    stored.setUnread_count(0);
                    MessageService.getInstance().updateMessage(stored);
                }
                // Zeroes the unread count on the object the page holds, for either bean kind, so
                // the page can redraw it without reloading; with a null bean the view gets
                // onMessageUpdated with null.
                if (bean instanceof Message) {
                    ((Message) bean).setUnread_count(0);
                } else if (bean instanceof MessageSearch.BaseMessage) {
                    ((MessageSearch.BaseMessage) bean).unread_count = 0;
                }
                if (view != null) {
                    view.onMessageUpdated(bean);
                }
            }

            @Override
            public void onFailure(Exception e) {
                handleException(e);
            }
        });
    }
}
