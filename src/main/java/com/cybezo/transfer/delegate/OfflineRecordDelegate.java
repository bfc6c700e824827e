/*
 * Renders offline records that are not in the succeeded state with OfflineRecordHolder and wires
 * their two buttons to OfflineHelper. Its isForViewType is the exact negation of the one in
 * SucceedOfflineRecordDelegate, so every NewOfflineRecord is drawn by exactly one of the two.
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

import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.io.offline.OfflineHelper;
import com.cybezo.model.transfer.NewOfflineRecord;
import com.cybezo.model.transfer.OfflineState;
import com.cybezo.transfer.holder.OfflineRecordHolder;
import com.cybezo.zjut.R;

import java.util.List;

/**
 * Rows of the offline copies not finished yet: the close button stops one, the state button
 * pauses a running one and queues a paused or failed one again.
 */
public class OfflineRecordDelegate extends ListAdapterDelegate<NewOfflineRecord> {
    private final Context context;
    /**
     * Loaded once in the constructor and shared by every row this delegate binds.
     */
    private final Drawable dividerDrawable;

    public OfflineRecordDelegate(Context context) {
        this.context = context;
        dividerDrawable = ContextCompat.getDrawable(context, R.drawable.item_divider_space_folder_v2);
    }

    @Override
    public boolean isForViewType(@NonNull Object item) {
        return item instanceof NewOfflineRecord && !OfflineState.isSucceed(((NewOfflineRecord) item).getState());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new OfflineRecordHolder(context, LayoutInflater.from(context).inflate(R.layout.transport_record_item, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull final NewOfflineRecord item, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        OfflineRecordHolder recordHolder = (OfflineRecordHolder) holder;
        recordHolder.bind(item);
        recordHolder.setDividerDrawable(dividerDrawable);
        // Listeners are replaced on each bind and capture the bound item, so a recycled holder
        // acts on its current record and not on the one it showed before.
        recordHolder.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping is keyed by the record's file item, not by the record itself.
                OfflineHelper.instance.stopOffline(item.fileItem);
            }
        });
        recordHolder.setStateClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Paused and failed records are offered again through addOffline; any other
                // unfinished state is paused.
                if (OfflineState.isPaused(item.getState()) || OfflineState.isFailed(item.getState())) {
                    OfflineHelper.instance.addOffline(item.fileItem);
                } else {
                    OfflineHelper.instance.pauseOffline(item.fileItem);
                }
            }
        });
    }
}
