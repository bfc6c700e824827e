/*
 * Binds file and folder rows of a folder list inside a swipe holder that wraps a FileInfoHolder.
 * The setters store listeners, the select presenter and the swipe switch. Each bind reads the
 * presenter's select mode once and from it sets the swipe, the more button, the divider and the
 * check box, so a row changes mode only when the adapter binds it again. The more and long-press
 * listeners read their fields at tap time, so a listener or presenter set after binding still
 * takes effect.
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
import com.cybezo.folderlist.holder.holdertools.ItemHolderTools;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.zjut.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A file or folder row of a folder list: its "more" button, swipe buttons (common use, share),
 * offline badge, and in select mode its check box (a long press starts select mode with the row
 * chosen). A row tap goes to the row click listener, in select mode it toggles the row.
 */
public class FileItemDelegate extends ListAdapterDelegate<BaseItem> {
    private final Context context;
    private final Drawable normalDivider;
    /**
     * Loaded once; each bind picks the select divider in select mode and the normal one otherwise.
     */
    private final Drawable selectDivider;
    private ItemClickListener<BaseItem> moreClickListener;
    private OnSwipeMenuClickListener<BaseItem> swipeMenuClickListener;
    private MultiSelectPresenter<BaseItem> multiSelectPresenter;
    /**
     * On by default; even when on, rows in select mode do not swipe.
     */
    private boolean swipeEnabled = true;

    public FileItemDelegate(Context context) {
        this.context = context;
        normalDivider = ContextCompat.getDrawable(context, R.drawable.item_divider_space_folder_v2);
        selectDivider = ContextCompat.getDrawable(context, R.drawable.item_divider_contact_select_v2);
    }

    public void setOnMoreClickListener(ItemClickListener<BaseItem> moreClickListener) {
        this.moreClickListener = moreClickListener;
    }

    public void setOnSwipeMenuClickListener(OnSwipeMenuClickListener<BaseItem> swipeMenuClickListener) {
        this.swipeMenuClickListener = swipeMenuClickListener;
    }

    public void setMultiSelectPresenter(MultiSelectPresenter<BaseItem> multiSelectPresenter) {
        this.multiSelectPresenter = multiSelectPresenter;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.file_item, parent, false);
        // The swipe holder carries the swipe buttons; the file row itself is its contentHolder,
        // which onBindViewHolder casts back.
        return new SwipeViewHolder(context, parent, new FileInfoHolder(context, view));
    }

    /**
     * Built anew on each bind because the first button's label depends on the item: a row with
     * is_frequently_used set offers to remove it from common use, any other row offers to add it.
     * Share comes second.
     */
    private List<MenuItemBean> buildMenuItems(BaseItem item) {
        List<MenuItemBean> menuItems = new ArrayList<>();
        Resources res = context.getResources();
        menuItems.add(new MenuItemBean(context.getString(item.is_frequently_used ? R.string.delete_common_use : R.string.set_as_common_use))
                .setTextColor(res.getColor(R.color.white))
                .setBgColor(res.getColor(R.color.swipe_button_bg_common_use)));
        menuItems.add(new MenuItemBean(context.getString(R.string.share))
                .setTextColor(res.getColor(R.color.white))
                .setBgColor(res.getColor(R.color.swipe_button_bg_share)));
        return menuItems;
    }

    @Override
    protected void onBindViewHolder(@NonNull final BaseItem item, final int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        SwipeViewHolder swipeViewHolder = (SwipeViewHolder) holder;
        // A null presenter means rows are never in select mode.
        final boolean selectMode = multiSelectPresenter != null && multiSelectPresenter.isSelectMode();
        swipeViewHolder.setMenuItems(buildMenuItems(item));
        swipeViewHolder.setOnMenuClickListener(item, swipeMenuClickListener);
        // Swiping stays off in select mode, where taps choose rows instead.
        swipeViewHolder.setSwipeEnabled(swipeEnabled && !selectMode);

        final FileInfoHolder fileHolder = (FileInfoHolder) swipeViewHolder.contentHolder;
        fileHolder.bindItem(item);
        fileHolder.setAntiVirusVisible(item.is_need_behavior_review);
        // Only files get the download tag and its offline action; other items hide the tag, so a
        // recycled file row does not keep showing it.
        if (item instanceof FileItem) {
            fileHolder.bindDownloadTag(item, AppDataCache.getUserInfo(), new ItemHolderTools.OfflineRunnable((FileItem) item, fileHolder.downloadTag, context));
        } else {
            fileHolder.setDownloadTagVisible(false);
        }
        fileHolder.setMoreVisible(!selectMode);
        fileHolder.setMoreClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moreClickListener != null) {
                    moreClickListener.onItemClick(v, item, position);
                }
            }
        });
        fileHolder.setDivider(selectMode ? selectDivider : normalDivider);
        fileHolder.setSelectMode(selectMode);
        // Returns false without a presenter, so the long press is not consumed; with one, it
        // enters select mode and then marks this item chosen.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (multiSelectPresenter == null) {
                    return false;
                }
                multiSelectPresenter.enterSelectMode();
                multiSelectPresenter.setSelected(item, true);
                return true;
            }
        });
        // In select mode the box starts from the presenter's choice and its listener passes each
        // change back; a row tap toggles the box instead of calling the presenter itself.
        if (selectMode) {
            fileHolder.setCheckedWithListener(multiSelectPresenter.isSelected(item), new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    multiSelectPresenter.setSelected(item, isChecked);
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fileHolder.toggleChecked();
                }
            });
        }
    }
}
