/*
 * Loads a filter's messages on an RxJava io thread, first from MessageService's stored copy and
 * then from the server, and hands each list to IMessageListView sorted newest first. The same list
 * view is the IMessageView given to MessagePresenter, so deleting or marking read from the swipe
 * menu updates the same page. Opening a message goes through redirectMessage, and follow messages
 * are opened without marking them read.
 */
package com.cybezo.workbench.message.presenter;

import com.cybezo.api.MessageApi;
import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.model.DataTypes;
import com.cybezo.model.coredata.MessageService;
import com.cybezo.model.message.Message;
import com.cybezo.model.message.MessageType;
import com.cybezo.net.NetworkException;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.workbench.message.view.IMessageListView;
import com.cybezo.zjut.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import io.reactivex.schedulers.Schedulers;

/**
 * The message list: loads the messages of a filter from the local copy and from the server, page
 * by page, and opens, deletes or marks read the one the user picks. The list page may be absent
 * (a message opened from a notification).
 */
public class MessageListPresenter extends MessagePresenter {
    /**
     * Kept with its full type because the base class holds the page only as IMessageView, which
     * lacks onMessagesLoaded and hideLoading.
     */
    private final IMessageListView listView;

    public MessageListPresenter(BasePageInterface pageInterface, IMessageListView listView) {
        super(pageInterface, listView);
        this.listView = listView;
    }

    /**
     * In the background: the stored messages of the filter (fromCache), then all pages of them
     * from the server, which become the stored ones (fromNetwork); newest first.
     */
    public void loadMessages(final MessageType type, final boolean fromCache, final boolean fromNetwork) {
        // onMessagesLoaded and hideLoading run on the io thread, not the main thread, so the page
        // has to move its UI work itself.
        Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                try {
                    if (fromCache) {
                        // With both flags set the page gets two calls: first showCache true with
                        // the stored messages, then false with the server's.
                        listView.onMessagesLoaded(type, true, sortByTime(MessageService.getInstance().queryMessages(type)));
                    }
                    if (fromNetwork) {
                        List<Message> messages = new ArrayList<>();
                        DataTypes.MessageListResponse response;
                        // Pages count from 1 and the loop runs until the answer's page_number
                        // reaches page_count; page_count 3 gives requests for pages 1, 2 and 3,
                        // and a page_count of 0 or 1 still costs one request.
                        int page = 1;
                        do {
                            response = NetEngine.request(MessageApi.getMessages(type, page++)).execute();
                            messages.addAll(response.messages);
                        } while (response.page_number < response.page_count);
                        // The stored copy is replaced only once every page has arrived; a
                        // NetworkException on any page leaves it as it was, and the page gets no
                        // second list.
                        MessageService.getInstance().replaceMessages(type, messages);
                        listView.onMessagesLoaded(type, false, sortByTime(messages));
                    }
                } catch (NetworkException e) {
                    handleException(e);
                } finally {
                    // Runs after success or failure, and also when neither flag was set.
                    listView.hideLoading();
                }
            }
        });
    }

    /**
     * Sorts in place and returns the same list, descending by modified_at: times 5, 9, 7 come out
     * as 9, 7, 5.
     */
    private static List<Message> sortByTime(List<Message> messages) {
        Collections.sort(messages, new Comparator<Message>() {
            @Override
            public int compare(Message lhs, Message rhs) {
                return Long.compare(rhs.modified_at, lhs.modified_at);
            }
        });
        return messages;
    }

    /**
     * A follow message stays unread: its entries are read one by one.
     */
    public boolean openMessage(Message message) {
        // Returns what redirectMessage returns: false when no screen could be opened for the
        // message.
        return redirectMessage(message, !message.isType(MessageType.follow));
    }

    public void onMessageClick(Message message) {
        openMessage(message);
    }

    /**
     * The Message itself goes along as the bean, so the page gets back the row's own object in
     * onMessageRemoved or onMessageUpdated; other labels are ignored.
     */
    public void onSwipeMenuClick(Message message, String label) {
        if (getString(R.string.delete).equals(label)) {
            deleteMessage(message.getId(), message);
        } else if (getString(R.string.mark_as_read).equals(label)) {
            markMessageRead(message.getId(), message);
        }
    }

    public String getFilterTitle(MessageType type) {
        switch (type) {
            case comment:
                return getString(R.string.menu_comment_message);
            case share_link:
                return getString(R.string.menu_share_message);
            case review:
                return getString(R.string.menu_review_message);
            case follow:
                return getString(R.string.menu_follow_message);
            case collab:
                return getString(R.string.menu_collab_message);
            case process_collection:
            // Both collection types share one title; any type not listed falls through to the
            // all-messages title.
            case process_collection_notice:
                return getString(R.string.menu_collection_message);
            case behavior_review:
                return getString(R.string.behavior_review_message);
            default:
                return getString(R.string.menu_all_message);
        }
    }
}
