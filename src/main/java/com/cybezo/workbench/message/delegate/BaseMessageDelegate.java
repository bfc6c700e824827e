/*
 * Supplies the shared adapter-delegate plumbing for rows in the message list. Each subclass
 * decides which Message items it accepts and builds a BaseMessageItemHolder through
 * createItemHolder. This base class then binds each row with one shared divider and connects the
 * row's two swipe-menu buttons to an optional listener. The listener is read when a button is
 * clicked, not when the row is bound, so setting or replacing it later also affects rows that are
 * already on screen.
 */
package com.cybezo.workbench.message.delegate;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.base.common.swipedelegate.OnSwipeMenuClickListener;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.model.message.Message;
import com.cybezo.workbench.message.view.BaseMessageItemHolder;
import com.cybezo.zjut.R;

import java.util.List;

public abstract class BaseMessageDelegate extends ListAdapterDelegate<Message> {
    protected Context context;
    /**
     * Loaded once in the constructor and reused for every row this delegate binds.
     */
    private Drawable divider;
    /**
     * Package-private and possibly null; while it is null, a menu click only closes the swipe
     * menu.
     */
    OnSwipeMenuClickListener<Message> swipeMenuClickListener;

    public BaseMessageDelegate(Context context) {
        super();
        this.context = context;
        divider = ContextCompat.getDrawable(context, R.drawable.item_divider_message_list_v2);
    }

    /**
     * onCreateViewHolder returns this holder as is, and onBindViewHolder casts it back to
     * BaseMessageItemHolder, so subclasses must return that type.
     */
    @NonNull
    public abstract BaseMessageItemHolder createItemHolder(ViewGroup parent);

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        return createItemHolder(viewGroup);
    }

    public void setSwipeMenuClickListener(OnSwipeMenuClickListener<Message> swipeMenuClickListener) {
        this.swipeMenuClickListener = swipeMenuClickListener;
    }

    @Override
    protected void onBindViewHolder(@NonNull final Message item, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        // This cast is valid only because every holder comes from createItemHolder.
        final BaseMessageItemHolder itemHolder = (BaseMessageItemHolder) holder;
        itemHolder.bind(item, divider);
        // Fresh listeners are created on each bind so that a recycled holder reports the item it
        // currently shows. The first listener sends the delete label and the second sends the
        // mark-as-read label, each together with the item and the id of the clicked view.
        itemHolder.setMenuClickListeners(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemHolder.closeSwipeMenu();
                if (swipeMenuClickListener != null)
                    swipeMenuClickListener.onSwipeMenuClick(view, context.getString(R.string.delete), item, view.getId());
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemHolder.closeSwipeMenu();
                if (swipeMenuClickListener != null)
                    swipeMenuClickListener.onSwipeMenuClick(view, context.getString(R.string.mark_as_read), item, view.getId());
            }
        });
    }
}
