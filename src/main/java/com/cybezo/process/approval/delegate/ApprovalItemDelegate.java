/*
 * Binds one approval item into the file row holder shared with the share screens. It inflates
 * process_item_row and passes the wrapped item to the holder's own bind. Only item.item reaches
 * the row; the wrapper's other fields are not read here.
 */
package com.cybezo.process.approval.delegate;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.model.process.approval.ApprovalItem;
import com.cybezo.process.share.delegate.NoPermissionFileItemDelegate;
import com.cybezo.zjut.R;

import java.util.List;

/**
 * A file or folder an approval is about (approval processInfo): icon, name and size.
 */
public class ApprovalItemDelegate extends ListAdapterDelegate<ApprovalItem> {
    private final Context context;

    public ApprovalItemDelegate(Context context, long processInfo) {
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The holder created here is NoPermissionFileItemDelegate's ItemRowHolder, which is why
        // onBindViewHolder can cast to it.
        return new NoPermissionFileItemDelegate.ItemRowHolder(LayoutInflater.from(context).inflate(R.layout.process_item_row, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull ApprovalItem item, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        ((NoPermissionFileItemDelegate.ItemRowHolder) holder).bind(item.item);
    }
}
