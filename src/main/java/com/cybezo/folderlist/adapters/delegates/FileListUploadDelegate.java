/*
 * Renders upload records as swipeable rows in a file list. Each row is a SwipeViewHolder that
 * wraps a FileUploadViewHolder. On bind, a record in the succeeded state gets a swipe menu and any
 * other record gets none. The content holder then draws the record and takes the divider that all
 * rows share. The package-visible itemClickListener is read by FileUploadViewHolder when a row's
 * more button is clicked, so setOnMoreClickListener has to be called before that happens.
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

import com.cybezo.base.common.MenuItemBean;
import com.cybezo.base.common.swipedelegate.SwipeViewHolder;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.transfer.NewUploadRecord;
import com.cybezo.model.transfer.UploadState;
import com.cybezo.zjut.R;

import java.util.ArrayList;
import java.util.List;

public class FileListUploadDelegate extends ListAdapterDelegate<NewUploadRecord> {
    private Context context;
    private Drawable dividerDrawable;
    /**
     * Package-visible so FileUploadViewHolder can read it when a click happens, not when the row
     * is bound. That click handler calls it directly, so it must be set before a succeeded row's
     * more button is tapped.
     */
    ItemClickListener<BaseItem> itemClickListener;

    public FileListUploadDelegate(Context context) {
        this.context = context;


        // Loaded once here; the same drawable instance is handed to every row on bind.
        dividerDrawable = ContextCompat.getDrawable(context, R.drawable.item_divider_space_folder_v2);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.filelist_upload_item, parent, false);

        // The wrapped FileUploadViewHolder is what onBindViewHolder later takes back from
        // contentHolder, so the two methods depend on this pairing.
        return new SwipeViewHolder(context, parent, new FileUploadViewHolder(this, context, view));
    }

    //此delegate成功的文件默认都有这几个按钮
    protected List<MenuItemBean> buildMenuItems(BaseItem item) {

        // Index 0 is the common-use toggle: when is_frequently_used is true it shows
        // delete_common_use, otherwise set_as_common_use. Index 1 is always share.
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

    public void setOnMoreClickListener(ItemClickListener<BaseItem> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    protected void onBindViewHolder(@NonNull NewUploadRecord item, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        SwipeViewHolder swipeViewHolder = (SwipeViewHolder) holder;
        // Holders are recycled, so clearMenuItems is needed. Without it, a row that last showed a
        // succeeded record would keep its swipe buttons for an in-progress record.
        if (item.getState().equals(UploadState.succeed)) {
            // The menu reflects the uploaded file's item, not the record itself.
            swipeViewHolder.setMenuItems(buildMenuItems(item.fileItem));
        } else {
            swipeViewHolder.clearMenuItems();
        }


        // contentHolder is the FileUploadViewHolder created in onCreateViewHolder.
        FileUploadViewHolder uploadViewHolder = (FileUploadViewHolder) swipeViewHolder.contentHolder;
        uploadViewHolder.bindRecord(item, position);
        //设置divider
        uploadViewHolder.setDivider(dividerDrawable);

    }

}
