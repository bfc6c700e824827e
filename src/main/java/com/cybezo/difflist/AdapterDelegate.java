package com.cybezo.difflist;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

/**
 * One kind of row of a delegation adapter: it says whether it shows an item, creates the row's
 * view holder and binds an item to it.
 */
public interface AdapterDelegate {

    boolean isForViewType(@NonNull Object item);

    @NonNull
    RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent);

    void bind(@NonNull Object item, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads);
}
