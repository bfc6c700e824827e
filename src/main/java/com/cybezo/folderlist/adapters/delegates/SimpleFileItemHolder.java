/*
 * View holder for a simple file row. Its views are filled by the ViewBind annotations, and it
 * hands its divider to ListDividerItemDecoration through getDividerDrawable.
 */
package com.cybezo.folderlist.adapters.delegates;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.ext.annotations.ViewBind;
import com.cybezo.ext.annotations.ViewBinder;
import com.cybezo.folderlist.holder.holdertools.ItemHolderTools;
import com.cybezo.model.item.BaseItem;
import com.cybezo.zjut.R;

class SimpleFileItemHolder extends RecyclerView.ViewHolder implements ListDividerItemDecoration.DividerOperateInterface {
    @ViewBind(id = R.id.album_thumb)
    private ImageView icon;
    @ViewBind(id = R.id.album_name)
    private TextView name;
    @ViewBind(id = R.id.item_more)
    private View arrow;
    /**
     * Null until setDivider is called.
     */
    private Drawable divider;

    public SimpleFileItemHolder(View itemView) {
        super(itemView);
        // Fills the annotated fields from the view ids given in their ViewBind annotations.
        ViewBinder.bind(this, itemView);
    }

    @Override
    public Drawable getDividerDrawable(int itemIndex) {
        return divider;
    }

    public void setDivider(Drawable divider) {
        this.divider = divider;
    }

    public void bindItem(BaseItem obj) {
        // Both the name and the thumbnail are derived from the item by ItemHolderTools, using the
        // row's own context.
        ItemHolderTools.setNameText(itemView.getContext(), obj, name);
        ItemHolderTools.setThumbIcon(itemView.getContext(), obj, icon);
    }


    public void setArrowVisible(boolean arrowVisible) {
        // If binding left arrow null, the call does nothing instead of failing.
        if (arrow != null)
            arrow.setVisibility(arrowVisible ? View.VISIBLE : View.GONE);

    }

}
