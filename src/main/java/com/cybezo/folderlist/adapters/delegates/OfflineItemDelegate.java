/*
 * Renders offline file items as swipeable file rows, switching between a normal mode and a
 * multi-select mode based on the MultiSelectPresenter. In normal mode the swipe menu is on, the
 * more button calls itemClickListener and a tap calls itemOpenListener. In select mode swipe is
 * off, the more button has no listener, the checkbox mirrors the presenter and a tap toggles it. A
 * long press asks the presenter to enter select mode and selects the pressed row. The mode is read
 * only during bind, so rows change their listeners and divider only when they are rebound.
 */
package com.cybezo.folderlist.adapters.delegates;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.cybezo.base.common.MenuItemBean;
import com.cybezo.base.common.swipedelegate.OnSwipeMenuClickListener;
import com.cybezo.base.common.swipedelegate.SwipeViewHolder;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.folderlist.folderpage.select.MultiSelectPresenter;
import com.cybezo.folderlist.holder.FileInfoHolder;
import com.cybezo.model.transfer.NewOfflineItem;
import com.cybezo.zjut.R;

import java.util.ArrayList;
import java.util.List;

public class OfflineItemDelegate extends ListAdapterDelegate<NewOfflineItem> {

    private Context context;
    private Drawable normalDivider;
    /**
     * Used instead of normalDivider while select mode is on.
     */
    private Drawable selectDivider;
    /**
     * Called for the more button outside select mode, with no null check, so it must be set before
     * that button can be tapped.
     */
    ItemClickListener<NewOfflineItem> itemClickListener;
    ItemClickListener<NewOfflineItem> itemOpenListener;
    protected OnSwipeMenuClickListener<NewOfflineItem> swipeMenuClickListener;
    /**
     * Optional. While it is null, isMultiSelectMode is false and a long press is consumed without
     * any effect.
     */
    MultiSelectPresenter<NewOfflineItem> multiSelectPresenter;

    public OfflineItemDelegate(Context context) {
        this.context = context;
        normalDivider = ContextCompat.getDrawable(context, R.drawable.item_divider_space_folder_v2);
        selectDivider = ContextCompat.getDrawable(context, R.drawable.item_divider_contact_select_v2);

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.file_item, parent, false);

        return new SwipeViewHolder(context, parent, new FileInfoHolder(context, view));
    }

    /**
     * Always two entries: index 0 cancels offline and index 1 updates.
     */
    protected List<MenuItemBean> buildMenuItems(NewOfflineItem item, int position) {

        List<MenuItemBean> menuItems = new ArrayList<>();
        Resources res = context.getResources();

        menuItems.add(new MenuItemBean(context.getString(R.string.cancel_offline))
                .setTextColor(res.getColor(R.color.white))
                .setBgColor(res.getColor(R.color.swipe_button_bg_cancel_offline)));
        menuItems.add(new MenuItemBean(context.getString(R.string.update))
                .setTextColor(res.getColor(R.color.white))
                .setBgColor(res.getColor(R.color.swipe_button_bg_update)));

        return menuItems;
    }

    public void setSwipeMenuClickListener(OnSwipeMenuClickListener<NewOfflineItem> swipeMenuClickListener) {
        this.swipeMenuClickListener = swipeMenuClickListener;
    }

    public void setItemClickListener(ItemClickListener<NewOfflineItem> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * A tap on the row outside select mode: opens the file.
     */
    public void setItemOpenListener(ItemClickListener<NewOfflineItem> itemOpenListener) {
        this.itemOpenListener = itemOpenListener;
    }

    public void setMultiSelectPresenter(MultiSelectPresenter<NewOfflineItem> multiSelectPresenter) {
        this.multiSelectPresenter = multiSelectPresenter;
    }

    @Override
    protected void onBindViewHolder(@NonNull NewOfflineItem item, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        SwipeViewHolder swipeViewHolder = (SwipeViewHolder) holder;
        // The menu is rebuilt on every bind because the holder may have been recycled from another
        // row.
        swipeViewHolder.setMenuItems(buildMenuItems(item, position));
        if (swipeMenuClickListener != null) {
            // The bound item is passed so menu clicks report this row's item.
            swipeViewHolder.setOnMenuClickListener(item, swipeMenuClickListener);
        }

        // Swiping is turned off in select mode, so a row cannot be swiped open while the user is
        // checking items.
        swipeViewHolder.setSwipeEnabled(!isMultiSelectMode());

        FileInfoHolder fileHolder = (FileInfoHolder) swipeViewHolder.contentHolder;
        fileHolder.bindItem(item.fileItem);
        // The download tag is shown on every row this delegate binds.
        fileHolder.setDownloadTagVisible(true);

        // Passing null in select mode clears a listener left over from a recycled row's earlier
        // normal-mode bind.
        fileHolder.setMoreClickListener(isMultiSelectMode() ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(v, item, position);
            }
        });

        // The handler returns true whether or not a presenter is set, so the long press is always
        // consumed.
        fileHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (multiSelectPresenter != null) {
                    multiSelectPresenter.enterSelectMode();
                    // The row is selected only if the presenter reports select mode after
                    // enterSelectMode returns.
                    if (multiSelectPresenter.isSelectMode())
                        multiSelectPresenter.setSelected(item, true);
                }
                return true;
            }
        });

        // The antivirus marker follows the file's is_need_behavior_review flag.
        fileHolder.setAntiVirusVisible(item.fileItem.is_need_behavior_review);
        //处理divider
        fileHolder.setDivider(isMultiSelectMode() ? selectDivider : normalDivider);
        //处理选择模式
        fileHolder.setSelectMode(isMultiSelectMode());
        if (isMultiSelectMode()) {
            // The initial checked state comes from the presenter, and each change the user makes
            // is written straight back to it.
            fileHolder.setCheckedWithListener(multiSelectPresenter.isSelected(item), new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    multiSelectPresenter.setSelected(item, isChecked);
                }
            });
            fileHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In select mode a tap on the row toggles the checkbox rather than opening the
                    // file.
                    fileHolder.toggleChecked();
                }
            });
        } else {
            // Outside select mode a tap opens the file, so a recycled row no longer toggles a
            // checkbox.
            fileHolder.itemView.setOnClickListener(itemOpenListener == null ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Like the more handler, this reports the position captured at bind time.
                    itemOpenListener.onItemClick(v, item, position);
                }
            });
        }

    }

    /**
     * A null presenter counts as normal mode, which is why the other select-mode calls in
     * onBindViewHolder need no null check.
     */
    private boolean isMultiSelectMode() {
        return multiSelectPresenter != null && multiSelectPresenter.isSelectMode();
    }

    @Override
    public boolean isForViewType(@NonNull Object item) {
        // Claims every NewOfflineItem, with no further condition.
        return item instanceof NewOfflineItem;
    }


}
