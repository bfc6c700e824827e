package com.cybezo.difflist.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.cybezo.difflist.AdapterDelegate;
import com.cybezo.difflist.stickyheader.exposed.StickyHeaderHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * RecyclerView adapter over a list of items of any kind. Each item is shown by the first added
 * delegate that takes it; an item that no delegate takes is an error.
 */
public class ListDelegationAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyHeaderHandler {
    private final List<AdapterDelegate> delegates = new ArrayList<>();
    private List<T> items = new ArrayList<>();

    public void addDelegate(AdapterDelegate delegate) {
        delegates.add(delegate);
    }

    /**
     * The adapter's own list: changes made to it show after a notify call.
     */
    public List<T> getItems() {
        return items;
    }

    /**
     * Copies the items; null clears the list.
     */
    public void setItems(List<T> items) {
        setItems(items, true);
    }

    /**
     * With notify false the caller announces the changes itself, for example with a diff.
     */
    public void setItems(List<T> items, boolean notify) {
        this.items = items == null ? new ArrayList<T>() : new ArrayList<>(items);
        if (notify) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.get(i).isForViewType(item)) {
                return i;
            }
        }
        throw new IllegalStateException("No delegate for " + item + " at position " + position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return delegates.get(viewType).onCreateViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        delegates.get(holder.getItemViewType()).bind(items.get(position), position, holder, payloads);
    }
}
