/*
 * Holds one file or folder row. Fields marked @ViewBind are filled by ViewBinder from the row view
 * after BaseItemHolder's own lookup, and the check box starts hidden. setItem records the item and
 * hands name, date and size, thumbnail and tag rendering to ItemHolderTools; the more-button
 * enabling later reads permissions from that stored item. Selection mode shows the check box and
 * makes the more button non-clickable, and setContentAlpha dims the row's content views together.
 */
package com.cybezo.folderlist.holder;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.ext.annotations.ViewBind;
import com.cybezo.ext.annotations.ViewBinder;
import com.cybezo.folderlist.PermissionsManager;
import com.cybezo.folderlist.holder.holdertools.ItemHolderTools;
import com.cybezo.folderlist.tag.ClipLabels;
import com.cybezo.model.Tag;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.user.UserInfo;
import com.cybezo.zjut.R;

import java.util.List;

public final class FileInfoHolder extends BaseItemHolder {
    public Context context;
    @ViewBind(id = R.id.iv_anti_virus)
    public ImageView iv_anti_virus;
    @ViewBind(id = R.id.album_thumb)
    public ImageView album_thumb;
    @ViewBind(id = R.id.album_name)
    public TextView album_name;
    @ViewBind(id = R.id.album_date)
    public TextView album_date;
    @ViewBind(id = R.id.iv_download_tag)
    public ImageView downloadTag;
    @ViewBind(id = R.id.label)
    private ClipLabels clipLabels;
    @ViewBind(id = R.id.radioSelected)
    private CheckBox checkBox;
    /**
     * Last item passed to setItem, possibly null; setMoreVisible reads its permissions.
     */
    public BaseItem item;

    public FileInfoHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        // Binding must happen before setCheckVisible, which reads checkBox.
        ViewBinder.bind(this, itemView);
        setCheckVisible(false);
    }

    private void setCheckVisible(boolean visible) {
        if (checkBox != null) {
            checkBox.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 切换checkBox的选择状态
     */
    public void toggleChecked() {
        if (checkBox != null) {
            checkBox.setChecked(!checkBox.isChecked());
        }
    }

    public void bindItem(BaseItem item) {
        // Shows tags and the last-edit line, and leaves the thumbnail on.
        bindItemInfo(item, true, false);
    }

    public void bindDownloadTag(BaseItem item, UserInfo userInfo, ItemHolderTools.OfflineRunnable runnable) {
        if (downloadTag != null) {
            ItemHolderTools.setOfflineBadge(context, userInfo, item, downloadTag, runnable);
        }
    }

    public void bindItemInfo(BaseItem item, boolean isShowTag, boolean isHideDate) {
        setItem(item, isShowTag, isHideDate, false);
    }

    public void setItem(BaseItem item, boolean isShowTag, boolean hideLastEdit, boolean hideThumb) {
        this.item = item;
        // A null item is still stored, so a later setMoreVisible(true) disables the more button,
        // while the views keep their previous content.
        if (item == null) {
            return;
        }
        ItemHolderTools.setNameText(context, item, album_name);
        if (!hideLastEdit) {
            ItemHolderTools.setDescriptionText(context, item, album_date);
        }
        // Thumbnails are refreshed only for files and folders; other BaseItem kinds keep whatever
        // image the view already shows.
        if (!hideThumb && (item instanceof FileItem || item instanceof FolderItem)) {
            ItemHolderTools.setThumbIcon(context, item, album_thumb);
        }
        // Passing null hides the label strip, so isShowTag=false hides tags even when the item has
        // some.
        setTags(isShowTag ? item.getTags() : null);
    }

    public void setTags(List<Tag> tags) {
        if (clipLabels != null) {
            if (tags != null && !tags.isEmpty()) {
                clipLabels.setVisibility(View.VISIBLE);
                clipLabels.setLabels(context, tags);
            } else {
                clipLabels.setVisibility(View.GONE);
            }
        }
    }

    public void setContentAlpha(final boolean alpha) {
        // The flag goes straight to setViewsEnabled: true shows the views enabled at full opacity,
        // false disables them and fades non-text views to 0.2.
        setViewsEnabled(alpha, album_thumb, album_name, album_date, checkBox, downloadTag, clipLabels);
    }

    public void setCheckedWithListener(boolean checked, CompoundButton.OnCheckedChangeListener listener) {
        setCheckVisible(true);
        if (checkBox != null) {
            // The listener is detached before setChecked so that restoring the state while binding
            // a recycled row does not fire the callback.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(checked);
            checkBox.setOnCheckedChangeListener(listener);
        }
    }

    public void setSelectMode(boolean isSelectMode) {
        if (checkBox != null) {
            checkBox.setVisibility(isSelectMode ? View.VISIBLE : View.GONE);
        }
        if (moreView != null) {
            // The button stays visible in selection mode but is made non-clickable; a later
            // setMoreClickListener call makes it clickable again, as View.setOnClickListener does.
            moreView.setClickable(!isSelectMode);
        }
    }

    public void setAntiVirusVisible(boolean visible) {
        iv_anti_virus.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setMoreVisible(boolean isVisible) {
        super.setMoreVisible(isVisible);
        if (isVisible) {
            // When shown, the button is enabled only for an item that has some permission; with no
            // item it is disabled at alpha 0.3.
            setMoreEnabled(item == null ? false : !PermissionsManager.hasNoPermissions(item.parsePermissions()));
        }
    }

    public void setLabelsVisible(boolean visible) {
        if (clipLabels != null) {
            clipLabels.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setDownloadTagVisible(boolean visible) {
        if (downloadTag != null) {
            downloadTag.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
