/*
 * Handles folder and file bookmarks with FileInfoHolder rows from file_item. bindItemView branches
 * on whether the bookmark still carries its item. With an item, the row binds it, a file also gets
 * an offline download badge based on the contact info read at construction, and the more button
 * shows. Without one, the row shows a no-permission icon, the stored name and a notice, and hides
 * the badge and the more button.
 */
package com.cybezo.workbench.bookmark.delegate;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.difflist.ItemClickListener;
import com.cybezo.folderlist.holder.FileInfoHolder;
import com.cybezo.folderlist.holder.holdertools.ItemHolderTools;
import com.cybezo.model.bookmark.BookMarkItem;
import com.cybezo.model.bookmark.BookMarkType;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.user.UserInfo;
import com.cybezo.zjut.R;

/**
 * Row for file and folder bookmarks: the item as in a folder's list, with its offline badge and a
 * more button; a bookmark whose item the user can no longer see shows its name and why.
 */
public class BookMarkFolderFileDelegate extends BookMarkBaseItemDelegate {
    private final UserInfo userInfo;
    private final Drawable divider;
    /**
     * May stay null; a click on the more button then does nothing.
     */
    private ItemClickListener<BookMarkItem> itemClickListener;

    public BookMarkFolderFileDelegate(Context context) {
        super(context);
        userInfo = SettingProvider.getContact(context);
        divider = ContextCompat.getDrawable(context, R.drawable.item_divider_space_folder_v2);
    }

    /**
     * The listener of the more button.
     */
    public void setItemClickListener(ItemClickListener<BookMarkItem> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    protected RecyclerView.ViewHolder createItemView(ViewGroup parent) {
        return new FileInfoHolder(getContext(), LayoutInflater.from(getContext()).inflate(R.layout.file_item, parent, false));
    }

    @Override
    protected void bindItemView(@NonNull final BookMarkItem bookMarkItem, final int position, @NonNull RecyclerView.ViewHolder contentHolder) {
        FileInfoHolder holder = (FileInfoHolder) contentHolder;
        // A null item leads to the no-permission branch below.
        BaseItem item = bookMarkItem.getItem();
        if (item != null) {
            holder.bindItem(item);
            if (item instanceof FileItem) {
                // Only file items get the badge; the else branch hides it for folders, so a
                // recycled row shows no stale badge.
                holder.bindDownloadTag(item, userInfo, new ItemHolderTools.OfflineRunnable((FileItem) item, holder.downloadTag, getContext()));
            } else {
                holder.setDownloadTagVisible(false);
            }
        } else {
            // The icon, name and notice are set after bindItem, so these values are the ones
            // shown.
            holder.bindItem(null);
            holder.album_thumb.setImageResource(R.drawable.vector_type_file_no_permission);
            holder.album_name.setText(bookMarkItem.getItem_name());
            holder.album_date.setText(R.string.has_no_permission_or_has_been_deleted);
            holder.setDownloadTagVisible(false);
        }
        // Hidden for a bookmark without an item, though the click listener below is still set.
        holder.setMoreVisible(item != null);
        holder.setMoreClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // Passes the bookmark and the adapter position it was bound at.
                    itemClickListener.onItemClick(v, bookMarkItem, position);
                }
            }
        });
        holder.setDivider(decorateDivider(bookMarkItem, divider));
    }

    @Override
    public boolean isForViewType(@NonNull Object data) {
        // Only folder and file bookmarks; user and enterprise ones go to
        // BookMarkExternalCoactorDelegate.
        return data instanceof BookMarkItem && ((BookMarkItem) data).isType(BookMarkType.folder, BookMarkType.file);
    }
}
