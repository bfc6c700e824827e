/*
 * Adapter delegate that inflates item_feed_layout into a FeedItemViewHolder for each Feed and
 * binds it against the page's BaseItem, with one divider drawable shared by all holders. The actor
 * and description taps call listeners that are read at click time, so setting them after binding
 * still takes effect. The target listener is handed to the holder during binding, so changing it
 * only reaches rows bound afterwards.
 */
package com.cybezo.folderlist.folderpage.feed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.model.Feed;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.user.User;
import com.cybezo.zjut.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

public class FeedItemDelegate extends ListAdapterDelegate<Feed> {

    private Context context;
    private LayoutInflater inflater;
    private Drawable divider;
    ItemClickListener<Feed> itemClickListener;
    private ItemClickListener<Feed.FeedItem> targetClickListener;
    ItemClickListener<Feed> actionClickListener;
    private BaseItem item;

    public FeedItemDelegate(Context context, BaseItem item) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Loaded once here and handed to every holder on each bind, so all rows draw the same
        // divider.
        divider = ContextCompat.getDrawable(context, R.drawable.item_divider_contact_v2);
        this.item = item;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The page item goes into every holder so it can choose folder-page or file-page wording.
        return new FeedItemViewHolder(inflater.inflate(R.layout.item_feed_layout, parent, false), item);
    }

    @Override
    protected void onBindViewHolder(@NonNull Feed item, final int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        final Feed feed = item;
        // The cast relies on onCreateViewHolder above creating only FeedItemViewHolder.
        FeedItemViewHolder feedItemViewHolder = (FeedItemViewHolder) holder;
        feedItemViewHolder.setDivider(divider);
        feedItemViewHolder.bind(feed, new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                //点击用户头像或名字，仅单个操作者时回调
                if (itemClickListener != null) {
                    // Rechecks the actor count from the feed at click time, on top of the holder
                    // attaching this listener only for a single actor.
                    List<User> actors = feed.getActors();
                    if (actors != null && actors.size() == 1) {
                        itemClickListener.onItemClick(view, feed, position);
                    }
                }
            }
        }, new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                //点击描述文字
                if (actionClickListener != null) {
                    // position is the value captured when this row was bound.
                    actionClickListener.onItemClick(view, feed, position);
                }
            }
        }, targetClickListener);

    }

    public void setItemClickListener(ItemClickListener<Feed> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setTargetClickListener(ItemClickListener<Feed.FeedItem> targetClickListener) {
        this.targetClickListener = targetClickListener;
    }

    public void setActionClickListener(ItemClickListener<Feed> actionClickListener) {
        this.actionClickListener = actionClickListener;
    }


}
