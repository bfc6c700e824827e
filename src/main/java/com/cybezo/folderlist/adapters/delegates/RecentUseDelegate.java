/*
 * Renders recent-use items as swipeable rows built on RecentInfoHolder. The swipe menu always
 * offers the common-use toggle and adds share only when the file's permissions allow sharing. The
 * share text is greyed out when sharing is forbidden for that file. Each bind also sets up the
 * download tag using the user info read once in the constructor, along with an OfflineRunnable
 * built for that file and tag. The more click is ignored while no item click listener is set.
 */
package com.cybezo.folderlist.adapters.delegates;

import android.content.Context;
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
import com.cybezo.folderlist.holder.RecentInfoHolder;
import com.cybezo.folderlist.holder.holdertools.ItemHolderTools;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.RecentItem;
import com.cybezo.model.user.UserInfo;
import com.cybezo.zjut.R;

import java.util.ArrayList;
import java.util.List;

public class RecentUseDelegate extends ListAdapterDelegate<RecentItem> {

    private Context context;
    private Drawable divider;
    ItemClickListener<RecentItem> itemClickListener;
    protected OnSwipeMenuClickListener<RecentItem> swipeMenuClickListener;
    /**
     * Read from SettingProvider once at construction, so a later change of contact is not seen by
     * an existing delegate.
     */
    private UserInfo userInfo;

    public RecentUseDelegate(Context context) {
        this.context = context;
        divider = ContextCompat.getDrawable(context, R.drawable.item_divider_space_folder_v2);
        userInfo = SettingProvider.getContact(context);
    }


    /**
     * Returns one or two entries. For example, when PermissionsManager.canShare is false the list
     * holds only the common-use toggle. When sharing is allowed but isShareForbidden is true,
     * share is still added, at index 1, only with the disabled text colour.
     */
    private List<MenuItemBean> buildMenuItems(RecentItem item, int positon) {
        List<MenuItemBean> menuItems = new ArrayList<>();
        menuItems.add(new MenuItemBean(context.getString(item.is_frequently_used() ? R.string.delete_common_use : R.string.set_as_common_use))
                .setTextColor(ContextCompat.getColor(context, R.color.white))
                .setBgColor(ContextCompat.getColor(context, R.color.swipe_button_bg_common_use)));
        FileItem fileItem = item.getFileItem();
        if (PermissionsManager.canShare(fileItem.parsePermissions())) {
            menuItems.add(new MenuItemBean(context.getString(R.string.share))
                    .setTextColor(ContextCompat.getColor(context, fileItem.isShareForbidden() ? R.color.swipe_button_text_disable : R.color.swipe_button_text))
                    .setBgColor(ContextCompat.getColor(context, R.color.swipe_button_bg_share)));
        }

        return menuItems;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.recent_item, parent, false);

        return new SwipeViewHolder(context, parent, new RecentInfoHolder(view));
    }

    public void setSwipeMenuClickListener(OnSwipeMenuClickListener<RecentItem> swipeMenuClickListener) {
        this.swipeMenuClickListener = swipeMenuClickListener;
    }

    public void setItemClickListener(ItemClickListener<RecentItem> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    protected void onBindViewHolder(@NonNull RecentItem item, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        SwipeViewHolder swipeViewHolder = (SwipeViewHolder) holder;
        // The menu is rebuilt on every bind, since share availability differs from file to file.
        swipeViewHolder.setMenuItems(buildMenuItems(item, position));
        if (swipeMenuClickListener != null) {
            swipeViewHolder.setOnMenuClickListener(item, swipeMenuClickListener);
        }

        RecentInfoHolder infoHolder = (RecentInfoHolder) swipeViewHolder.contentHolder;
        infoHolder.bindItem(item);
        // The runnable is tied to this holder's downloadTag view and to this item's file.
        infoHolder.bindDownloadTag(item.getFileItem(), userInfo, new ItemHolderTools.OfflineRunnable(item.getFileItem(), infoHolder.downloadTag, context));

        infoHolder.setMoreClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are dropped while no listener has been set.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, item, position);
                }
            }
        });

        // Every row gets the same divider drawable.
        infoHolder.setDivider(divider);

    }


}
