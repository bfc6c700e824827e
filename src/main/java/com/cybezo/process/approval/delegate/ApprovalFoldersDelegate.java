/*
 * Shows the source and target folders of a move or copy approval in one two-line row, using the
 * same text-row layout as comments. The bound value is a list whose element 0 is the source and
 * element 1 the target. Each folder's name is placed into a formatted string resource.
 */
package com.cybezo.process.approval.delegate;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.model.item.BaseItem;
import com.cybezo.zjut.R;

import java.util.List;

/**
 * The folders of a move or copy approval (ApprovalFileModel's last row): the source folder, then
 * the target folder.
 */
public class ApprovalFoldersDelegate extends ListAdapterDelegate<List<BaseItem>> {
    private final Context context;

    public ApprovalFoldersDelegate(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.review_text_row, parent, false)) {
        };
    }

    @Override
    protected void onBindViewHolder(@NonNull List<BaseItem> folders, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        // The bound list needs at least two elements, because get(1) throws
        // IndexOutOfBoundsException on a shorter list. Any elements after the second are ignored.
        holder.itemView.setBackgroundResource(R.color.white);
        ((TextView) holder.itemView.findViewById(R.id.row_text)).setText(context.getString(R.string.approval_source_folder, folders.get(0).name));
        ((TextView) holder.itemView.findViewById(R.id.row_detail)).setText(context.getString(R.string.approval_target_folder, folders.get(1).name));
    }
}
