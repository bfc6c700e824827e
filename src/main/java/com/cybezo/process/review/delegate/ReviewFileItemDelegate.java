/*
 * Draws review files in the shared file row of NoPermissionFileItemDelegate, converting each item
 * to a FileItem built from its submitted version. The owner marks files as outdated through
 * setOutdated, keyed by file id, and binding then puts a note that a newer version exists in the
 * row's info line. A long press on a row hands the item and its current adapter position to the
 * listener given to setOnItemLongClickListener.
 */
package com.cybezo.process.review.delegate;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.process.review.ReviewFileItem;
import com.cybezo.process.share.delegate.NoPermissionFileItemDelegate;
import com.cybezo.zjut.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A file of a review at its submitted version; a long press goes to the long-click listener. A
 * file whose current version is newer says so.
 */
public class ReviewFileItemDelegate extends ListAdapterDelegate<ReviewFileItem> {
    private final Context context;
    /**
     * Holds file ids rather than review item ids, and binding matches them against
     * file_version.file_id; adding an id twice has no extra effect.
     */
    private final Set<Long> outdatedFileIds = new HashSet<>();
    private ItemClickListener<ReviewFileItem> longClickListener;

    public ReviewFileItemDelegate(Context context) {
        this.context = context;
    }

    /**
     * The file of a review item, as the preview opens it.
     */
    public static FileItem toFileItem(ReviewFileItem item) {
        return item.file_version.convertItem();
    }

    public void setOnItemLongClickListener(ItemClickListener<ReviewFileItem> listener) {
        this.longClickListener = listener;
    }

    public void setOutdated(long fileId, boolean outdated) {
        if (outdated) {
            outdatedFileIds.add(fileId);
        } else {
            outdatedFileIds.remove(fileId);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new NoPermissionFileItemDelegate.ItemRowHolder(LayoutInflater.from(context).inflate(R.layout.process_item_row, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull final ReviewFileItem item, int position, @NonNull final RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        NoPermissionFileItemDelegate.ItemRowHolder row = (NoPermissionFileItemDelegate.ItemRowHolder) holder;
        row.bind(toFileItem(item));
        // Checked on every bind, so a setOutdated call shows only once the row is bound again.
        if (outdatedFileIds.contains(item.file_version.file_id)) {
            row.info.setText(R.string.review_file_has_newer_version);
        }
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The listener is read when the press happens, so one set after binding still gets
                // it; with no listener the press is still consumed.
                if (longClickListener != null) {
                    longClickListener.onItemClick(v, item, holder.getAdapterPosition());
                }
                // Returning true consumes the press, so no click follows it.
                return true;
            }
        });
    }
}
