/*
 * Adapts BaseItem entries into plain file-list rows for the folder-picker pages. The constructor
 * loads one divider drawable, onCreateViewHolder inflates the file row layout into a
 * FileInfoHolder, and onBindViewHolder fills the holder, hides its more menu and checkbox, and
 * applies the shared divider. Unlike the deletable delegate, it leaves row clicks on, so the pages
 * can attach a click listener that opens folders or toggles selection.
 */
package com.cybezo.folderselect.folder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.folderlist.holder.FileInfoHolder;
import com.cybezo.model.item.BaseItem;
import com.cybezo.zjut.R;

import java.util.List;

public class FolderSelectItemDelegate extends ListAdapterDelegate<BaseItem> {

    private Context context;

    /**
     * Loaded once and shared by every row this delegate binds.
     */
    private Drawable dividerDrawable;

    public FolderSelectItemDelegate(Context context) {
        this.context = context;
        dividerDrawable = ContextCompat.getDrawable(context, R.drawable.item_divider_space_folder_v2);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.file_item, parent, false);
        return new FileInfoHolder(context, itemView);
    }

    @Override
    public boolean isForViewType(@NonNull Object item) {
        return item instanceof BaseItem;
    }

    @Override
    protected void onBindViewHolder(@NonNull final BaseItem item, final int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {

        FileInfoHolder fileInfoHolder = (FileInfoHolder) holder;

        fileInfoHolder.bindItem(item);
        fileInfoHolder.setMoreVisible(false);
        fileInfoHolder.setDivider(dividerDrawable);
        fileInfoHolder.setCheckBoxVisible(false);
    }
}
