/*
 * Puts a spinner row into a list while a section loads; the row carries no data, so the delegate
 * only inflates its layout.
 */
package com.cybezo.folderlist.adapters.element;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.zjut.R;

import java.io.Serializable;
import java.util.List;

/**
 * A row with a spinner, shown in a section while its items load.
 */
public class ItemLoadingDelegate extends ListAdapterDelegate<ItemLoadingDelegate.LoadingElement> {
    private final Context context;

    public ItemLoadingDelegate(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_loading_element, parent, false)) {
        };
    }

    /**
     * Nothing to bind: the layout shows the same spinner for every loading row.
     */
    @Override
    protected void onBindViewHolder(@NonNull LoadingElement element, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
    }

    /**
     * An empty marker type that a list adds as a row to stand for loading; being Serializable lets
     * it sit in a list with the other element rows.
     */
    public static class LoadingElement implements Serializable {
    }
}
