/*
 * Holds one row of the recent-files list, taking its Context from the row view and binding
 * annotated views through ViewBinder. bindItem stores the RecentItem and shows the wrapped file's
 * name, its thumbnail and its path from the space root, plus a marker for encrypted files. It then
 * shows the more button, whose enabled state comes from the stored item's file permissions. The
 * offline badge is bound separately through bindDownloadTag.
 */
package com.cybezo.folderlist.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.ext.annotations.ViewBind;
import com.cybezo.ext.annotations.ViewBinder;
import com.cybezo.folderlist.PermissionsManager;
import com.cybezo.folderlist.holder.holdertools.ItemHolderTools;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.RecentItem;
import com.cybezo.model.user.UserInfo;
import com.cybezo.widget.view.AutoFitPathTextView;
import com.cybezo.zjut.R;

public class RecentInfoHolder extends BaseItemHolder {
    public Context context;
    @ViewBind(id = R.id.iv_anti_virus)
    public ImageView iv_anti_virus;
    @ViewBind(id = R.id.album_thumb)
    public ImageView album_thumb;
    @ViewBind(id = R.id.album_name)
    public TextView album_name;
    @ViewBind(id = R.id.album_path)
    public AutoFitPathTextView album_path;
    @ViewBind(id = R.id.iv_download_tag)
    public ImageView downloadTag;

    private RecentItem recentItem;

    public RecentInfoHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        ViewBinder.bind(this, itemView);
    }

    public void bindDownloadTag(BaseItem item, UserInfo userInfo, ItemHolderTools.OfflineRunnable runnable) {
        if (downloadTag != null) {
            ItemHolderTools.setOfflineBadge(context, userInfo, item, downloadTag, runnable);
        }
    }

    public void bindItem(RecentItem recentItem) {
        // Stored before the null check because setMoreVisible reads it later.
        this.recentItem = recentItem;
        if (recentItem == null) {
            return;
        }
        ItemHolderTools.setNameText(context, recentItem.getFileItem(), album_name);
        ItemHolderTools.setThumbIcon(context, recentItem.getFileItem(), album_thumb);
        ItemHolderTools.setRecentPath(context, recentItem, album_path);
        // The marker is set in both directions so a recycled row does not keep the previous file's
        // marker.
        iv_anti_virus.setVisibility(recentItem.getFileItem().is_encrypted ? View.VISIBLE : View.GONE);
        // Called last, after recentItem is set, since the override reads that item's permissions.
        setMoreVisible(true);
    }

    @Override
    public void setMoreVisible(boolean isVisible) {
        super.setMoreVisible(isVisible);
        if (isVisible) {
            setMoreEnabled(!PermissionsManager.hasNoPermissions(recentItem.getFileItem().parsePermissions()));
        }
    }
}
