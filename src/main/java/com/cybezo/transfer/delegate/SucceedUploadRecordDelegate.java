/*
 * Renders uploads whose isSucceed is true as swipeable rows, in the same way as the offline
 * counterpart. A SwipeViewHolder wraps a SucceedHolder built on the shared transport_succeed_item
 * layout and carries one delete menu item. Each bind fills the inner holder and points the menu
 * click at the bound record through the listener from setSwipeMenuClickListener.
 * UploadRecordDelegate takes exactly the records this delegate rejects.
 */
package com.cybezo.transfer.delegate;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.base.baseutils.FileIconUtils;
import com.cybezo.base.baseutils.imagecache.ImageLoaderHelper;
import com.cybezo.base.common.MenuItemBean;
import com.cybezo.base.common.swipedelegate.OnSwipeMenuClickListener;
import com.cybezo.base.common.swipedelegate.SwipeViewHolder;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.model.transfer.NewUploadRecord;
import com.cybezo.transfer.holder.TransferSucceedRecordHolder;
import com.cybezo.zjut.R;

import java.util.List;

/**
 * Rows of the finished uploads: the file's icon, name and size, and a swipe button that deletes
 * the record.
 */
public class SucceedUploadRecordDelegate extends ListAdapterDelegate<NewUploadRecord> {
    private final Context context;
    private final Drawable dividerDrawable;
    /**
     * This field is read on each bind, so setting it after rows are bound reaches them only when
     * they are bound again.
     */
    private OnSwipeMenuClickListener<NewUploadRecord> swipeMenuClickListener;

    public SucceedUploadRecordDelegate(Context context) {
        this.context = context;
        dividerDrawable = ContextCompat.getDrawable(context, R.drawable.item_divider_space_folder_v2);
    }

    public void setSwipeMenuClickListener(OnSwipeMenuClickListener<NewUploadRecord> swipeMenuClickListener) {
        this.swipeMenuClickListener = swipeMenuClickListener;
    }

    @Override
    public boolean isForViewType(@NonNull Object item) {
        return item instanceof NewUploadRecord && ((NewUploadRecord) item).isSucceed();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.transport_succeed_item, parent, false);
        SwipeViewHolder holder = new SwipeViewHolder(context, parent, new SucceedHolder(view));
        // The delete item is created once per holder; only its click target changes from bind to
        // bind.
        holder.setMenuItems(new MenuItemBean(context.getString(R.string.delete_record))
                .setTextColor(ContextCompat.getColor(context, R.color.white))
                .setBgColor(ContextCompat.getColor(context, R.color.swipe_button_bg_delete)));
        return holder;
    }

    @Override
    protected void onBindViewHolder(@NonNull NewUploadRecord item, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        SwipeViewHolder swipeViewHolder = (SwipeViewHolder) holder;
        // The item is handed over on every bind, so the click acts on whatever record the recycled
        // row now shows.
        swipeViewHolder.setOnMenuClickListener(item, swipeMenuClickListener);
        // This cast is valid because onCreateViewHolder always wraps a SucceedHolder.
        SucceedHolder succeedHolder = (SucceedHolder) swipeViewHolder.contentHolder;
        succeedHolder.bind(item);
        succeedHolder.setDividerDrawable(dividerDrawable);
    }

    static class SucceedHolder extends TransferSucceedRecordHolder {

        SucceedHolder(View view) {
            super(view);
        }

        void bind(NewUploadRecord record) {
            // The icon follows the file item's type, and the description shows the record's total
            // as a file size.
            getIconView().setImageResource(ImageLoaderHelper.getFileIconRes(FileIconUtils.getFileType(record.fileItem)));
            getNameView().setText(record.fileItem.name);
            getDescView().setText(SystemHelper.formatFileSize(record.total));
        }
    }
}
