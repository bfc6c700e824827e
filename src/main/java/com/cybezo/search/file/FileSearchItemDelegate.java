/*
 * Adapts SearchItem results to swipeable rows in the search list. Each row is a SwipeViewHolder
 * that wraps a FileSearchInfoHolder. On each bind the delegate rebuilds the swipe menu from the
 * item's permissions, fills the content holder and wires the click listeners. Divider and user
 * info are loaded once in the constructor and shared by every row.
 */
package com.cybezo.search.file;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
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
import com.cybezo.folderlist.PermissionsManager;
import com.cybezo.folderlist.holder.holdertools.ItemHolderTools;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.SearchItem;
import com.cybezo.model.user.UserInfo;
import com.cybezo.zjut.R;

import java.util.ArrayList;
import java.util.List;

public class FileSearchItemDelegate extends ListAdapterDelegate<SearchItem> {
    private Context context;
    ItemClickListener<SearchItem> itemClickListener;
    private Drawable divider;
    private UserInfo userInfo;
    protected OnSwipeMenuClickListener<SearchItem> menuClickListener;

    public FileSearchItemDelegate(Context context) {
        this.context = context;
        // Loaded once and shared by every row that this delegate binds.
        divider = ContextCompat.getDrawable(context, R.drawable.item_divider_space_folder_v2);
        // The contact is read once here. Later changes to it are not picked up by rows bound
        // afterwards.
        userInfo = SettingProvider.getContact(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        FileSearchInfoHolder infoHolder = new FileSearchInfoHolder(context, LayoutInflater.from(context).inflate(R.layout.file_search_item, parent, false));
        // onBindViewHolder relies on this wrapping, because it casts the holder to SwipeViewHolder
        // and its contentHolder back to FileSearchInfoHolder.
        return new SwipeViewHolder(context, parent, infoHolder);
    }

    @Override
    protected Class getItemClass() {
        return SearchItem.class;
    }

    /**
     * The common-use toggle is always the first entry, labelled by the item's current state. Share
     * is added only when the permissions allow it. A share-forbidden item still gets the entry,
     * only with the disabled text color.
     */
    protected List<MenuItemBean> getMenuItems(SearchItem item, int position) {
        List<MenuItemBean> result = new ArrayList<>();
        Resources resources = context.getResources();
        BaseItem actionItem = item.getItem();
        result.add(new MenuItemBean(context.getString(actionItem.is_frequently_used() ? R.string.delete_common_use : R.string.set_as_common_use)).setTextColor(resources.getColor(R.color.white)).setBgColor(resources.getColor(R.color.swipe_button_bg_common_use)));
        if (PermissionsManager.canShare(actionItem.parsePermissions())) {
            result.add(new MenuItemBean(context.getString(R.string.share)).setTextColor(ContextCompat.getColor(context, actionItem.isShareForbidden() ? R.color.swipe_button_text_disable : R.color.swipe_button_text)).setBgColor(ContextCompat.getColor(context, R.color.swipe_button_bg_share)));
        }
        return result;
    }

    public void setMenuClickListener(OnSwipeMenuClickListener<SearchItem> menuClickListener) {
        this.menuClickListener = menuClickListener;
    }

    public void setItemClickListener(ItemClickListener<SearchItem> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    protected void onBindViewHolder(@NonNull final SearchItem item, final int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        SwipeViewHolder swipeViewHolder = (SwipeViewHolder) holder;
        swipeViewHolder.setMenuItems(getMenuItems(item, position));
        // Without a menu listener the menu is still filled, but no click handler is attached.
        if (menuClickListener != null)
            swipeViewHolder.setOnMenuClickListener(item, menuClickListener);
        FileSearchInfoHolder infoHolder = (FileSearchInfoHolder) swipeViewHolder.contentHolder;
        infoHolder.bind(item);
        // A non-folder item is cast to FileItem to build the offline task. Folders hide the badge
        // and keep the SearchItem as the tag view's tag.
        if (!item.getItem().isFolder()) {
            infoHolder.bindDownloadTag(item.getItem(), userInfo, new ItemHolderTools.OfflineRunnable((FileItem) item.getItem(), infoHolder.downloadTag, context));
        } else {
            infoHolder.downloadTag.setTag(item);
            infoHolder.downloadTag.setVisibility(View.GONE);
        }
        infoHolder.setMoreClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // itemClickListener is read when the click happens, so it must be set before rows
                // can be clicked.
                itemClickListener.onItemClick(v, item, position);
            }
        });
        infoHolder.setDivider(divider);
    }
}
