/*
 * Supplies list rows for external collaborators: each row is an ExternalCoactorItemHolderV2 inside
 * a SwipeViewHolder, so the row can show one swipe-menu button. onCreateViewHolder inflates the
 * configurable layout. onBindViewHolder sets up the menu, fills the content holder and attaches
 * the shared divider. The showMenu flag and the click listener are plain fields, so set them
 * before rows are bound.
 */
package com.cybezo.folderlist.home;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.base.common.MenuItemBean;
import com.cybezo.base.common.swipedelegate.OnSwipeMenuClickListener;
import com.cybezo.base.common.swipedelegate.SwipeViewHolder;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.model.DataTypes;
import com.cybezo.zjut.R;

import java.util.List;

public class ExternalCoactorItemDelegate extends ListAdapterDelegate<DataTypes.ExternalCoactor> {
    @LayoutRes
    private int layoutRes = R.layout.folder_home_common_item;
    OnSwipeMenuClickListener<DataTypes.ExternalCoactor> clickListener;
    private Context context;
    /**
     * Loaded once in the constructor and handed to every bound row, so all rows share one Drawable
     * instance.
     */
    private Drawable divider;
    private boolean showMenu = true;

    public ExternalCoactorItemDelegate(Context context) {
        this.context = context;
        divider = ContextCompat.getDrawable(context, R.drawable.item_divider_space_folder_v2);
    }

    @Override
    protected Class getItemClass() {
        return DataTypes.ExternalCoactor.class;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        // The inflated layout becomes the content holder inside the swipe wrapper;
        // onBindViewHolder later casts contentHolder back to ExternalCoactorItemHolderV2.
        return new SwipeViewHolder(context, viewGroup, new ExternalCoactorItemHolderV2(LayoutInflater.from(context).inflate(layoutRes, viewGroup, false)));
    }

    /**
     * Only read in onCreateViewHolder, so a change affects rows created afterwards, not rows
     * already created.
     */
    public void setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    public void setClickListener(OnSwipeMenuClickListener<DataTypes.ExternalCoactor> clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    protected void onBindViewHolder(@NonNull final DataTypes.ExternalCoactor coactor, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        SwipeViewHolder swipeViewHolder = (SwipeViewHolder) holder;
        if (showMenu) {
            // The single button toggles the marked state: a marked coactor offers
            // delete_common_use, an unmarked one offers set_as_common_use.
            String menuTitle = coactor.isMarked() ? context.getString(R.string.delete_common_use) : context.getString(R.string.set_as_common_use);
            swipeViewHolder.setMenuItems(new MenuItemBean[]{new MenuItemBean(menuTitle)
                    .setTextColor(ContextCompat.getColor(context, R.color.white))
                    .setBgColor(ContextCompat.getColor(context, R.color.swipe_button_bg_common_use))});
        }
        // Swiping follows showMenu. When it is false, any menu items set on an earlier bind are
        // left as they were, but the row cannot be swiped open.
        swipeViewHolder.setSwipeEnabled(showMenu);
        // A new listener is attached on every bind so that it captures this row's current coactor.
        // The menu text is passed as the action title, and the position is always given as 0.
        swipeViewHolder.setOnMenuItemClickListener(new ItemClickListener<MenuItemBean>() {
            @Override
            public void onItemClick(View view, MenuItemBean data, int rawPosition) {
                if (clickListener != null) {
                    clickListener.onSwipeMenuClick(view, data.text, coactor, 0);
                }
            }
        });
        ExternalCoactorItemHolderV2 itemHolder = (ExternalCoactorItemHolderV2) swipeViewHolder.contentHolder;
        if (itemHolder != null) {
            itemHolder.bindCoactor(coactor);
            itemHolder.setDivider(divider);
        }
    }

    public void setShowMenu(boolean showMenu) {
        this.showMenu = showMenu;
    }
}
