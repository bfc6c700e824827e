/*
 * Draws one target of a feed as a plain file row, showing the item's icon and name.
 */
package com.cybezo.folderlist.folderpage.feed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.folderlist.holder.holdertools.ItemHolderTools;
import com.cybezo.model.Feed;
import com.cybezo.zjut.R;

import java.util.List;

/**
 * A file or folder an event of a feed concerns: its icon and name.
 */
public class FeedTarItemDelegate extends ListAdapterDelegate<Feed.FeedItem> {
    private final Context context;

    public FeedTarItemDelegate(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the inflated
        // row.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.simple_file_item_layout, parent, false)) {
        };
    }

    @Override
    protected void onBindViewHolder(@NonNull Feed.FeedItem target, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        ItemHolderTools.setNameText(context, target.item, (TextView) holder.itemView.findViewById(R.id.album_name));
        ItemHolderTools.setThumbIcon(context, target.item, (ImageView) holder.itemView.findViewById(R.id.album_thumb));
        // The row layout includes a more button; a feed target shows none, so it is hidden.
        holder.itemView.findViewById(R.id.item_more).setVisibility(android.view.View.GONE);
    }
}
