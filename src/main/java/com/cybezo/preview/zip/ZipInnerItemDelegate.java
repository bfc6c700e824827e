/*
 * Binds one row of a zip archive's entry list: a folder or file icon chosen from the entry's
 * is_dir flag, its name, and a more button. The button's visibility follows canUnzip as it stands
 * when the row is bound, and its clicks go to the listener set through setOnMoreClickListener,
 * with the entry and the row's current position.
 */
package com.cybezo.preview.zip;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.model.zip.ZipInnerItem;
import com.cybezo.zjut.R;

import java.util.List;

/**
 * A row of a zip archive's listing: the entry's icon and name, and a "more" button while the
 * archive may be unzipped.
 */
public class ZipInnerItemDelegate extends ListAdapterDelegate<ZipInnerItem> {
    private final LayoutInflater inflater;
    /**
     * Read only while binding, so rows already on screen keep their old button visibility until
     * they are bound again.
     */
    private boolean canUnzip;
    private ItemClickListener<ZipInnerItem> moreClickListener;

    public ZipInnerItemDelegate(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setCanUnzip(boolean canUnzip) {
        this.canUnzip = canUnzip;
    }

    public void setOnMoreClickListener(ItemClickListener<ZipInnerItem> moreClickListener) {
        this.moreClickListener = moreClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass; the row's child
        // views are looked up again on each bind.
        return new RecyclerView.ViewHolder(inflater.inflate(R.layout.zip_inner_item, parent, false)) {
        };
    }

    @Override
    protected void onBindViewHolder(@NonNull final ZipInnerItem item, int position, @NonNull final RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        ((ImageView) holder.itemView.findViewById(R.id.zip_item_icon)).setImageResource(item.is_dir
                ? R.drawable.vector_type_folder_personal : R.drawable.vector_type_file_default);
        ((TextView) holder.itemView.findViewById(R.id.zip_item_name)).setText(item.name);
        View more = holder.itemView.findViewById(R.id.zip_item_more);
        more.setVisibility(canUnzip ? View.VISIBLE : View.GONE);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it may be set after rows are bound;
                // getAdapterPosition gives the row's position at that moment, which is NO_POSITION
                // (-1) if the row has been removed.
                if (moreClickListener != null) {
                    moreClickListener.onItemClick(v, item, holder.getAdapterPosition());
                }
            }
        });
    }
}
