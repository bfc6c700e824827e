/*
 * Supplies the process_item_row view holder for items in a list and binds each one through
 * ItemRowHolder.bind. The icon comes from the item's file type. For a file that FileIconUtils says
 * has a thumbnail, the thumbnail is loaded by the file version key, with the type icon passed to
 * the loader; otherwise any pending load into the view is cancelled and the type icon is set.
 * Folders get an empty detail line, and other items get their formatted size.
 */
package com.cybezo.process.share.delegate;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.base.baseutils.FileIconUtils;
import com.cybezo.base.baseutils.imagecache.ImageLoaderHelper;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.zjut.R;

import java.util.List;

/**
 * A row of an item seen without a permission of one's own (through a review, reviewId above 0, or
 * a share): icon, name and size, with the file's thumbnail where it has one. Rows look the same
 * whatever the review.
 */
public class NoPermissionFileItemDelegate extends ListAdapterDelegate<BaseItem> {
    private final Context context;

    public NoPermissionFileItemDelegate(Context context, long reviewId) {
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ItemRowHolder(LayoutInflater.from(context).inflate(R.layout.process_item_row, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull BaseItem item, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        ((ItemRowHolder) holder).bind(item);
    }

    /**
     * The row of process_item_row: icon, name and a line of detail.
     */
    public static class ItemRowHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView name;
        public final TextView info;

        public ItemRowHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.item_icon);
            name = (TextView) itemView.findViewById(R.id.item_name);
            info = (TextView) itemView.findViewById(R.id.item_info);
        }

        public void bind(BaseItem item) {
            // Worked out before the branch because both branches need it: either it is shown
            // directly or it is handed to the thumbnail load.
            int iconRes = ImageLoaderHelper.getFileIconRes(FileIconUtils.getFileType(item));
            if (item instanceof FileItem && FileIconUtils.hasThumbnail(itemView.getContext(), item)) {
                ImageLoaderHelper.getInstance(itemView.getContext()).loadThumbnail(icon, ((FileItem) item).getFile_version_key(), item.id, iconRes, null);
            } else {
                // A recycled row may still have a thumbnail load running for its previous item;
                // cancelling it stops that image landing on this row after the type icon is set.
                ImageLoaderHelper.getInstance(itemView.getContext()).cancelLoad(icon);
                icon.setImageResource(iconRes);
            }
            name.setText(item.name);
            // Set to empty rather than left alone, so a recycled row that showed a file's size
            // does not keep it for a folder.
            info.setText(item.isFolder() ? "" : SystemHelper.formatFileSize(item.size));
        }
    }
}
