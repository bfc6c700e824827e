/*
 * Takes bookmark items of user or enterprise type, builds their rows with the shared folder home
 * item holder, and binds the bookmark and a divider. The divider drawable is loaded once for each
 * delegate and goes through the inherited decorateDivider for every row.
 */
package com.cybezo.workbench.bookmark.delegate;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.cybezo.folderlist.home.ExternalCoactorItemHolderV2;
import com.cybezo.model.bookmark.BookMarkItem;
import com.cybezo.model.bookmark.BookMarkType;
import com.cybezo.zjut.R;

/**
 * Row for the bookmarks of an outside user or enterprise that shares folders with the user.
 */
public class BookMarkExternalCoactorDelegate extends BookMarkBaseItemDelegate {
    private final Drawable divider;

    public BookMarkExternalCoactorDelegate(Context context) {
        super(context);
        divider = ContextCompat.getDrawable(context, R.drawable.item_divider_space_folder_v2);
    }

    @Override
    protected RecyclerView.ViewHolder createItemView(ViewGroup parent) {
        // Inflated without attaching; the list attaches the row itself.
        return new ExternalCoactorItemHolderV2(LayoutInflater.from(getContext()).inflate(R.layout.folder_home_common_item, parent, false));
    }

    @Override
    protected void bindItemView(@NonNull BookMarkItem bookMarkItem, int position, @NonNull RecyclerView.ViewHolder contentHolder) {
        ExternalCoactorItemHolderV2 holder = (ExternalCoactorItemHolderV2) contentHolder;
        holder.bindBookMarkItem(bookMarkItem);
        // The same drawable instance is handed to decorateDivider for every row of this delegate.
        holder.setDivider(decorateDivider(bookMarkItem, divider));
    }

    @Override
    public boolean isForViewType(@NonNull Object data) {
        // Any other data, including bookmarks of other types, is left to other delegates.
        return data instanceof BookMarkItem && ((BookMarkItem) data).isType(BookMarkType.user, BookMarkType.enterprise);
    }
}
