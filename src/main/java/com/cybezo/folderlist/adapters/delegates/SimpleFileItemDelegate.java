/*
 * Renders any BaseItem as a plain row without swipe, showing a name, a thumbnail, a divider and an
 * optional trailing arrow. Whether the arrow shows is fixed when the delegate is created. The
 * inflater and divider are also created once and shared by every row.
 */
package com.cybezo.folderlist.adapters.delegates;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.model.item.BaseItem;
import com.cybezo.zjut.R;

import java.util.List;

public class SimpleFileItemDelegate extends ListAdapterDelegate<BaseItem> {
    private Context context;
    private LayoutInflater inflater;
    private Drawable divider;
    /**
     * Fixed for the delegate's lifetime and applied to every row.
     */
    private boolean arrowVisible;

    public SimpleFileItemDelegate(Context context, boolean arrowVisible) {
        this.context = context;
        this.arrowVisible = arrowVisible;
        this.inflater = LayoutInflater.from(context);
        this.divider = ContextCompat.getDrawable(context, R.drawable.item_divider_default_v2);

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // No wrapper holder here, so onBindViewHolder casts straight to SimpleFileItemHolder.
        return new SimpleFileItemHolder(inflater.inflate(R.layout.simple_file_item_layout, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull BaseItem item, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        SimpleFileItemHolder fileItemHolder = (SimpleFileItemHolder) holder;
        fileItemHolder.bindItem(item);
        fileItemHolder.setDivider(divider);
        // Set on every bind so a recycled row always matches this delegate's setting.
        fileItemHolder.setArrowVisible(arrowVisible);
    }
}
