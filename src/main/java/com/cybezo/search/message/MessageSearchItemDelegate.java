/*
 * Creates and binds the rows for message search results. Each row is a MessageSearchItemHolder
 * built from the message item layout. On each bind it is filled from the BaseMessage and given the
 * swipe-menu listener set on this delegate.
 */
package com.cybezo.search.message;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.cybezo.base.common.swipedelegate.OnSwipeMenuClickListener;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.model.message.MessageSearch;
import com.cybezo.zjut.R;

import java.util.List;

public class MessageSearchItemDelegate extends ListAdapterDelegate<MessageSearch.BaseMessage> {
    private Context context;
    private OnSwipeMenuClickListener<MessageSearch.BaseMessage> menuClickListener;

    public MessageSearchItemDelegate(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new MessageSearchItemHolder(context, LayoutInflater.from(context).inflate(R.layout.message_item_v2, parent, false));
    }

    @Override
    protected Class getItemClass() {
        // This is the item class this delegate handles in the adapter.
        return MessageSearch.BaseMessage.class;
    }

    public void setMenuClickListener(OnSwipeMenuClickListener<MessageSearch.BaseMessage> menuClickListener) {
        this.menuClickListener = menuClickListener;
    }

    @Override
    protected void onBindViewHolder(@NonNull MessageSearch.BaseMessage item, final int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        MessageSearchItemHolder searchItemHolder = (MessageSearchItemHolder) holder;
        searchItemHolder.bind(item);
        // The listener is passed on as it is, so it is null when setMenuClickListener was never
        // called.
        searchItemHolder.setSwipeMenuClickListener(item, menuClickListener);
    }

}
