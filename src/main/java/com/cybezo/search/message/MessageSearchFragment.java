/*
 * Searches messages of one type and shows the results in a paged list. The base search core calls
 * fetchPage for each page, and onPageLoaded switches the empty state. Tapping a row converts the
 * search result into a Message and hands it to the presenter, and swipe-menu clicks go to the
 * presenter too. The presenter reports removals and updates through the IMessageView callbacks,
 * which change the adapter on the UI thread.
 */
package com.cybezo.search.message;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.cybezo.base.analysis.AnalysisManager;
import com.cybezo.base.analysis.EventType;
import com.cybezo.base.common.swipedelegate.OnSwipeMenuClickListener;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.model.DataTypes;
import com.cybezo.model.message.IMessageBean;
import com.cybezo.model.message.Message;
import com.cybezo.model.message.MessageSearch;
import com.cybezo.model.message.MessageType;
import com.cybezo.model.searchItem.ISearchResult;
import com.cybezo.search.BaseSearchableAdapter;
import com.cybezo.search.ISearchPageInterface;
import com.cybezo.search.SearchRequestManager;
import com.cybezo.search.common.BaseSearchCore;
import com.cybezo.search.common.SearchBaseFragment;
import com.cybezo.workbench.message.presenter.MessagePresenter;
import com.cybezo.workbench.message.view.IMessageView;

import java.io.IOException;
import java.util.List;

public class MessageSearchFragment extends SearchBaseFragment implements ISearchPageInterface, IMessageView {
    /**
     * The default is overwritten in onCreate by the "messageType" argument, which can also set it
     * to null.
     */
    String messageType = MessageType.all.name();
    MessagePresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here, or this line throws.
        messageType = getArguments().getString("messageType");
        presenter = new MessagePresenter(this, this);
    }

    @Override
    protected void setupAdapter(@NonNull BaseSearchableAdapter adapter) {
        Context context = getContext();
        MessageSearchItemDelegate searchItemDelegate = new MessageSearchItemDelegate(context);
        adapter.addDelegate(searchItemDelegate);
        searchItemDelegate.setOnItemClickListener(new ItemClickListener<MessageSearch.BaseMessage>() {
            @Override
            public void onItemClick(View view, MessageSearch.BaseMessage item, int position) {
                openMessage(item);
            }
        });
        searchItemDelegate.setMenuClickListener(new OnSwipeMenuClickListener<MessageSearch.BaseMessage>() {
            @Override
            public void onSwipeMenuClick(View view, String name, MessageSearch.BaseMessage item, int position) {
                presenter.onMenuAction(item, name);
            }
        });
    }

    /**
     * Builds a Message from a search result using the first instanceof branch that matches. For
     * example, a ShareMessage with link id 42 gives type share_link and object id "share_42". For
     * a null input, a Message with no fields set is returned.
     */
    private Message convertToMessage(MessageSearch.BaseMessage baseMessage) {
        Message message = new Message();
        if (baseMessage != null) {
            MessageType type = null;
            // valueOf throws for a null or unknown type name. The error is printed and type stays
            // null, and it is only compared in the last branch.
            try {
                type = MessageType.valueOf(baseMessage.type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            message.setId(baseMessage.getMessageId());
            message.setModified_at(baseMessage.getModified_at());
            message.setUnread_count(baseMessage.unread_count);
            if (baseMessage instanceof MessageSearch.ReviewMessage) {
                message.setType(MessageType.review.name());
                MessageSearch.ReviewMessage reviewMessage = (MessageSearch.ReviewMessage) baseMessage;
                // A review with no recent message is returned early, with only id, modified time,
                // unread count and type set.
                if (reviewMessage.most_recent_message == null)
                    return message;
                message.setObject_typed_id("review_" + reviewMessage.most_recent_message.review_id);
                message.setMost_recent_message(reviewMessage.most_recent_message);
            } else if (baseMessage instanceof MessageSearch.ShareMessage) {
                message.setType(MessageType.share_link.name());
                MessageSearch.ShareMessage shareMessage = (MessageSearch.ShareMessage) baseMessage;
                message.setObject_typed_id("share_" + shareMessage.message_share_link_id);
                message.setMost_recent_message(shareMessage.most_recent_message);
            } else if (baseMessage instanceof MessageSearch.CommentMessage) {
                message.setType(MessageType.comment.name());
                MessageSearch.CommentMessage commentMessage = (MessageSearch.CommentMessage) baseMessage;
                message.setObject_typed_id(commentMessage.typed_item_id);
                message.setMost_recent_message(commentMessage.most_recent_message);
            } else if (baseMessage instanceof MessageSearch.CollabMessage) {
                message.setType(MessageType.collab.name());
                MessageSearch.CollabMessage collabMessage = (MessageSearch.CollabMessage) baseMessage;
                message.setObject_typed_id("collab_" + collabMessage.message_collab_id);
                // Overwrites the embedded message's id with the collab index. This changes the
                // search result object itself, and a missing most_recent_message is created first.
                if (collabMessage.most_recent_message == null)
                    collabMessage.most_recent_message = new Message.CollabItemBundle();
                collabMessage.most_recent_message.id = collabMessage.message_collab_index;
                message.setMost_recent_message(collabMessage.most_recent_message);
            } else if (baseMessage instanceof MessageSearch.CollectionMessage) {
                // Collection messages keep their raw type string and get no object id.
                message.setType(baseMessage.type);
                message.setMost_recent_message(((MessageSearch.CollectionMessage) baseMessage).most_recent_message);
            } else if (baseMessage instanceof MessageSearch.ReviewProcessMessage) {
                message.setType(MessageType.review.name());
                MessageSearch.ReviewProcessMessage reviewMessage = (MessageSearch.ReviewProcessMessage) baseMessage;
                message.setObject_typed_id("review_" + reviewMessage.review_id);
                message.setMost_recent_message(reviewMessage.most_recent_message);
            } else if (baseMessage instanceof MessageSearch.BehaviorReviewMessage) {
                message.setType(MessageType.behavior_review.name());
                MessageSearch.BehaviorReviewMessage reviewProcessMessage = (MessageSearch.BehaviorReviewMessage) baseMessage;
                message.setObject_typed_id("review_" + reviewProcessMessage.review_id);
                message.setMost_recent_message(reviewProcessMessage.most_recent_message);
            } else if (MessageType.all.equals(type)) {
            }
        }
        return message;
    }

    private void openMessage(MessageSearch.BaseMessage baseMessage) {
        // redirectMessage is always called with true here; what the flag does is handled inside
        // the presenter.
        Message message = convertToMessage(baseMessage);
        presenter.redirectMessage(message, true);
    }


    @Override
    protected BaseSearchCore createSearchCore() {
        return new BaseSearchCore() {
            @Override
            protected ISearchResult<MessageSearch.BaseMessage> fetchPage(String keyword, int page) throws IOException {
                // A thrown IOException skips the analytics event below, so only requests that
                // returned are counted.
                DataTypes.MessageSearchResponse response = SearchRequestManager.searchMessages(keyword, messageType, page);
                AnalysisManager.onEvent(getContext(), EventType.Send_Message_Search);
                return response;
            }

            @Override
            protected void onPageLoaded(String keyword, int page, int itemCounts) {
                // The empty state depends on the adapter's total item count, not on this page's
                // itemCounts.
                if (getAdapter().getDataCount() == 0) {
                    setEmptyState(true);
                } else {
                    setEmptyState(false);
                }
                setLoading(false);
            }

            @Override
            protected void setLoadingState(boolean isFirstPage, boolean hasNextPage) {
                if (isFirstPage || hasNextPage)
                    return;
                setLoading(true);
            }
        };
    }

    @Override
    public void search(String searchKeyWords) {
        // A new search always restarts at the first page.
        searchCore.searchFirstPage(searchKeyWords);
    }

    @Override
    public void onMessageRemoved(final IMessageBean messageBean) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaseSearchableAdapter searchableAdapter = getAdapter();
                List data = searchableAdapter.getItems();
                // indexOf relies on equals. A bean not in the list gives -1, and the list is left
                // unchanged.
                int pos = data.indexOf(messageBean);
                if (pos >= 0) {
                    // The item is removed from the backing list before notifying, so the adapter's
                    // count already matches when the removal is announced.
                    data.remove(pos);
                    searchableAdapter.notifyItemRemoved(pos);
                }
            }
        });
    }

    @Override
    public void onMessageUpdated(final IMessageBean messageBean) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaseSearchableAdapter searchableAdapter = getAdapter();
                List data = searchableAdapter.getItems();
                int pos = data.indexOf(messageBean);
                if (pos >= 0) {
                    // Only a redraw is requested, because the list entry is the same object that
                    // was reported.
                    searchableAdapter.notifyItemChanged(pos);
                }
            }
        });
    }

    @Override
    protected boolean isLoadEnabled() {
        return true;
    }
}
