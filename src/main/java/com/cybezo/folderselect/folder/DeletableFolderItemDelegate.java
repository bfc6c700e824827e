/*
 * Adapts BaseItem entries into list rows that carry a delete button. The constructor loads one
 * divider drawable, onCreateViewHolder inflates the deletable row layout into a FileInfoHolder,
 * and onBindViewHolder fills that holder. Binding turns off row clicks and hides the more menu and
 * checkbox, so the delete button is the row's only action. When that button is tapped, the
 * listener given to setDeleteListener receives the position and item captured at bind time, so
 * setDeleteListener has to be called before a row can be tapped.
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
import com.cybezo.folderselect.OnItemDeleteButtonClickListener;
import com.cybezo.model.item.BaseItem;
import com.cybezo.zjut.R;

import java.util.List;

public class DeletableFolderItemDelegate extends ListAdapterDelegate<BaseItem> {

    private Context context;

    OnItemDeleteButtonClickListener deleteListener;
    /**
     * Loaded once in the constructor and handed to every row this delegate binds.
     */
    private Drawable dividerDrawable;

    public DeletableFolderItemDelegate(Context context) {
        this.context = context;
        dividerDrawable = ContextCompat.getDrawable(context, R.drawable.item_divider_space_folder_v2);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.deletable_file_item, parent, false);
        return new FileInfoHolder(context, itemView);
    }

    public void setDeleteListener(OnItemDeleteButtonClickListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    @Override
    public boolean isForViewType(@NonNull Object item) {
        // Claims every BaseItem, whether folder or file, so it filters nothing by item kind.
        return item instanceof BaseItem;
    }

    @Override
    protected void onBindViewHolder(@NonNull final BaseItem item, final int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {

        FileInfoHolder fileInfoHolder = (FileInfoHolder) holder;

        fileInfoHolder.bindItem(item);
        fileInfoHolder.setItemClickable(false);
        fileInfoHolder.setMoreVisible(false);
        fileInfoHolder.setDivider(dividerDrawable);
        fileInfoHolder.setCheckBoxVisible(false);
        // Each bind replaces the button's previous listener, so a recycled row reports the
        // position and item from its latest bind.
        holder.itemView.findViewById(R.id.delete_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteListener.onDeleteButtonClick(position, item);
            }
        });

    }
}
