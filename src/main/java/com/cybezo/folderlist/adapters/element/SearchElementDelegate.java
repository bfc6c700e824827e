/*
 * Binds the search row: the hint text, and a sort button shown only when the element's icon is
 * non-zero. The sort listener is read when a row binds, so setOnSortClickListener has to come
 * before binding, or the row must be bound again, for the button to use it.
 */
package com.cybezo.folderlist.adapters.element;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.zjut.R;

import java.util.List;

/**
 * Shows a SearchElement: a tap on the row goes to the row click listener, a tap on its sort
 * button (shown when the element names one) to the sort listener.
 */
public class SearchElementDelegate extends ListAdapterDelegate<SearchElement> {
    private final Context context;
    /**
     * Null until setOnSortClickListener is called; a row bound while it is null gets no sort
     * listener.
     */
    private View.OnClickListener sortClickListener;

    public SearchElementDelegate(Context context) {
        this.context = context;
    }

    public void setOnSortClickListener(View.OnClickListener sortClickListener) {
        this.sortClickListener = sortClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.search_element_item, parent, false)) {
        };
    }

    @Override
    protected void onBindViewHolder(@NonNull SearchElement element, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        ((TextView) holder.itemView.findViewById(R.id.search_hint)).setText(element.hint);
        ImageView sort = (ImageView) holder.itemView.findViewById(R.id.search_sort);
        sort.setVisibility(element.icon != 0 ? View.VISIBLE : View.GONE);
        // An icon of 0 hides the button and keeps it from loading any image.
        if (element.icon != 0) {
            sort.setImageResource(element.icon);
        }
        sort.setOnClickListener(sortClickListener);
    }
}
