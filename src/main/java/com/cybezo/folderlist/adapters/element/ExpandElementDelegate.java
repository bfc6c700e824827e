/*
 * Binds the expand row under a shortened list: the text follows the element's expand flag,
 * optional styling overrides the layout, and taps reach onExpandClick, which does nothing unless a
 * subclass overrides it.
 */
package com.cybezo.folderlist.adapters.element;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.zjut.R;

import java.util.List;

/**
 * Shows an ExpandElement: "show all (count)" while shortened, "collapse" once expanded. A tap
 * goes to onExpandClick, where the list decides what to show.
 */
public class ExpandElementDelegate extends ListAdapterDelegate<ExpandElement> {
    private final Context context;

    public ExpandElementDelegate(Context context) {
        this.context = context;
    }

    public void onExpandClick(View view, ExpandElement element, int position) {
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.expand_element_item, parent, false)) {
        };
    }

    @Override
    protected void onBindViewHolder(@NonNull final ExpandElement element, final int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        TextView text = (TextView) holder.itemView.findViewById(R.id.expand_text);
        // While shortened the text comes from the expand_all_count resource filled with count, so
        // count 12 puts 12 into it; once expanded the count is not used.
        text.setText(element.expand ? context.getString(R.string.collapse) : context.getString(R.string.expand_all_count, element.count));
        // A null colour or gravity and a background of 0 keep what the layout gives.
        if (element.textColor != null) {
            text.setTextColor(element.textColor);
        }
        if (element.gravity != null) {
            text.setGravity(element.gravity);
        }
        if (element.background != 0) {
            holder.itemView.setBackgroundResource(element.background);
        }
        // The position passed on is the one from this bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onExpandClick(v, element, position);
            }
        });
    }
}
