/*
 * Supplies a RecyclerView list delegate for FileItem rows: it inflates each row, binds the icon
 * and name, marks as checked the row whose item id equals the stored selected id, and forwards
 * long presses to an optional shared click listener. The delegate holds the selection id and the
 * listener, and each inner holder reads them when it binds or handles an event.
 */
package com.cybezo.folderselect.file;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.folderlist.holder.BaseItemHolder;
import com.cybezo.folderlist.holder.holdertools.ItemHolderTools;
import com.cybezo.model.item.FileItem;
import com.cybezo.zjut.R;

import java.util.List;

/**
 * 类描述：后缀文件类型选择列表
 */

public class ExtersionFileItemDelegate extends ListAdapterDelegate<FileItem> {
    /**
     * Id of the checked row; it is -1 until setSelectedItemId is called, so no row is checked
     * unless an item's id equals -1.
     */
    private long selectedItemId = -1;
    /**
     * Shared by all holders and read when the long press happens, so a listener set after rows are
     * bound still takes effect.
     */
    ItemClickListener<FileItem> clickListener;
    @NonNull
    Context context;

    public ExtersionFileItemDelegate(@NonNull Context context) {
        // Fails at once on a null context, because every holder uses it to inflate rows and load
        // drawables.
        if (context == null) throw new NullPointerException("context");
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // attachToRoot is false so that the RecyclerView, not the parent, attaches the row.
        return new ExternsionFileItemHolder(LayoutInflater.from(context).inflate(R.layout.extersion_select_path_item, parent, false), context);
    }

    /**
     * Only stores the id; rows already on screen get their checked state again only when they are
     * next bound.
     */
    public void setSelectedItemId(long id) {
        this.selectedItemId = id;
    }

    public void setItemClickListener(ItemClickListener<FileItem> clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    protected void onBindViewHolder(@NonNull FileItem item, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        ExternsionFileItemHolder itemHolder = (ExternsionFileItemHolder) holder;
        itemHolder.bind(position, item);
        // The checked state is recomputed on every bind, so a recycled holder keeps no stale
        // check; e.g. with selectedItemId 7, only the row whose item id is 7 shows as checked.
        itemHolder.setChecked(item.getItemId() == selectedItemId);
    }

    /**
     * Non-static so its long-click handler can read the delegate's current clickListener.
     */
    class ExternsionFileItemHolder extends BaseItemHolder {
        private Context context;
        private ImageView thumbView;
        private TextView nameView;
        private FileItem item;

        public ExternsionFileItemHolder(View view, Context context) {
            super(view);
            this.context = context;
            thumbView = (ImageView) view.findViewById(R.id.selected_album_thumb);
            nameView = (TextView) view.findViewById(R.id.selected_name);
        }

        @Override
        public Drawable getDividerDrawable(int position) {
            // The same divider is returned for every position.
            return ContextCompat.getDrawable(context, R.drawable.item_divider_space_folder_v2);
        }

        public void bind(final int position, final FileItem item) {
            this.item = item;
            ItemHolderTools.setThumbIcon(context, item, thumbView);
            nameView.setText(item.name);
            // Replaced on each bind so a recycled row reports its current item and position, not
            // those of an earlier bind.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(clickListener!=null){
                        clickListener.onItemClick(v,item,position);
                        return true;
                    }
                    // With no listener the press is not consumed, which leaves it to default
                    // handling.
                    return false;
                }
            });
        }

    }
}
