/*
 * Sends the read and delete requests for the entries under a message, keyed by the subclass's
 * getMessageType and an entry id, and tells the IChildMessageListView only after the server
 * answers with success. All three requests share the Callback inner class, so a failed request
 * goes to handleException and the page stays as it was. confirmMarkRead asks through a dialog
 * first; the other two actions send at once.
 */
package com.cybezo.workbench.message.presenter;

import android.content.DialogInterface;

import com.cybezo.api.MessageApi;
import com.cybezo.base.dialog.SimpleDialogBuilder;
import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.base.framework.eventprocesser.BaseEventPresenter;
import com.cybezo.model.DataTypes;
import com.cybezo.model.message.MessageType;
import com.cybezo.net.scene.NetCallBack;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.workbench.message.view.IChildMessageListView;
import com.cybezo.zjut.R;

/**
 * The entries under a message of getMessageType: marks them read and deletes them on the server,
 * then tells the page.
 */
public abstract class ChildMessageListPresenter extends BaseEventPresenter {
    /**
     * Used in every onSuccess with no null check, so the constructor needs a non-null page.
     */
    private final IChildMessageListView view;

    public ChildMessageListPresenter(BasePageInterface pageInterface, IChildMessageListView view) {
        super(pageInterface);
        this.view = view;
    }

    public abstract MessageType getMessageType();

    public void markAsRead(final long id) {
        // Only this one entry is marked, through the child endpoint of getMessageType; the page
        // hears of the same single id.
        NetEngine.request(MessageApi.markChildMessagesRead(getMessageType(), id)).enqueue(new Callback() {
            @Override
            public void onSuccess(DataTypes.SimpleResponse response) {
                view.markMessagesRead(id);
            }
        });
    }

    /**
     * After the user confirms, marks the message read with all its entries.
     */
    public void confirmMarkRead(final long messageId) {
        // The positive button reads mark_as_read; the listener dismisses the dialog for either
        // button, so cancel sends nothing.
        SimpleDialogBuilder.builder().message(getString(R.string.sure_mark_all_read)).positiveText(getString(R.string.mark_as_read))
                .negativeText(getString(R.string.cancel)).clickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // Uses markMessagesRead on the parent messageId rather than the child
                    // endpoint, so the whole message is marked on the server and the page marks
                    // all its entries read.
                    NetEngine.request(MessageApi.markMessagesRead(messageId)).enqueue(new Callback() {
                        @Override
                        public void onSuccess(DataTypes.SimpleResponse response) {
                            view.markAllRead();
                        }
                    });
                }
            }
        }).build().show(getPageInterface().getSupportFragmentManager(), "mark_all_read_dialog");
    }

    /**
     * An entry's menu choice, by its label: mark as read or delete.
     */
    public void onMenuAction(final long id, String label) {
        // Labels are compared with the localized resource texts, so the caller must pass the shown
        // text; any other label does nothing.
        if (getString(R.string.mark_as_read).equals(label)) {
            markAsRead(id);
        } else if (getString(R.string.delete).equals(label)) {
            NetEngine.request(MessageApi.deleteChildMessages(getMessageType(), id)).enqueue(new Callback() {
                @Override
                public void onSuccess(DataTypes.SimpleResponse response) {
                    view.removeMessages(id);
                }
            });
        }
    }

    /**
     * Subclasses write only onSuccess; every failure of these requests goes to the presenter's
     * handleException.
     */
    private abstract class Callback implements NetCallBack<DataTypes.SimpleResponse> {
        @Override
        public void onFailure(Exception e) {
            handleException(e);
        }
    }
}
