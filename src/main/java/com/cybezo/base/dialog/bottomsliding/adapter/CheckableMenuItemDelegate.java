/*
 * Draws one CheckableMenuItemBean row: its text, marked selected when the entry is checked, and at
 * most one marker. A checked plain entry shows a check mark, a checked sortable entry shows its
 * sort direction, and an unchecked entry shows neither.
 */
package com.cybezo.base.dialog.bottomsliding.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.base.common.CheckableMenuItemBean;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.model.sort.Sort;
import com.cybezo.zjut.R;

import java.util.List;

/**
 * A menu row with a check mark on the current choice; a checked sort choice also shows its order.
 */
public class CheckableMenuItemDelegate extends ListAdapterDelegate<CheckableMenuItemBean> {
    private final Context context;

    public CheckableMenuItemDelegate(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract. The child
        // views are looked up again on each bind.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.menu_checkable_item, parent, false)) {
        };
    }

    @Override
    protected void onBindViewHolder(@NonNull CheckableMenuItemBean item, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        TextView text = (TextView) holder.itemView.findViewById(R.id.menu_text);
        item.applyTo(text);
        // Selection lets the text's own style mark the current choice.
        text.setSelected(item.checked);
        holder.itemView.findViewById(R.id.menu_check).setVisibility(item.checked && !item.sortable ? View.VISIBLE : View.GONE);
        ImageView order = (ImageView) holder.itemView.findViewById(R.id.menu_order);
        order.setVisibility(item.checked && item.sortable ? View.VISIBLE : View.GONE);
        // Set even while the arrow is hidden. Any order other than asc shows the descending arrow.
        order.setImageResource(item.order == Sort.Order.asc ? R.drawable.menu_order_asc : R.drawable.menu_order_desc);
    }
}
