/*
 * Renders uploads that have not succeeded with UploadRecordHolder and wires their buttons to
 * UploadHelper. Its isForViewType negates SucceedUploadRecordDelegate's test, so every
 * NewUploadRecord matches one of the two.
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
import com.cybezo.io.upload.UploadHelper;
import com.cybezo.model.transfer.NewUploadRecord;
import com.cybezo.model.transfer.UploadState;
import com.cybezo.transfer.holder.UploadRecordHolder;
import com.cybezo.zjut.R;

import java.util.List;

/**
 * Rows of the uploads not finished yet: the close button cancels one, the state button pauses a
 * running one and queues a paused or failed one again.
 */
public class UploadRecordDelegate extends ListAdapterDelegate<NewUploadRecord> {
    private final Context context;
    /**
     * Loaded once and shared by all rows of this delegate.
     */
    private final Drawable dividerDrawable;

    public UploadRecordDelegate(Context context) {
        this.context = context;
        dividerDrawable = ContextCompat.getDrawable(context, R.drawable.item_divider_space_folder_v2);
    }

    @Override
    public boolean isForViewType(@NonNull Object item) {
        return item instanceof NewUploadRecord && !((NewUploadRecord) item).isSucceed();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new UploadRecordHolder(context, LayoutInflater.from(context).inflate(R.layout.transport_record_item, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull final NewUploadRecord item, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        UploadRecordHolder recordHolder = (UploadRecordHolder) holder;
        recordHolder.bind(item);
        recordHolder.setDividerDrawable(dividerDrawable);
        // Both listeners are set anew on each bind and capture the bound item, so recycled holders
        // act on their current record.
        recordHolder.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the offline rows, cancelling passes the whole record rather than its file
                // item.
                UploadHelper.instance.cancelRecord(item);
            }
        });
        recordHolder.setStateClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Paused or failed uploads are queued again with enqueueRecord; every other
                // unfinished state is paused.
                if (UploadState.isPaused(item.getState()) || UploadState.isFailed(item.getState())) {
                    UploadHelper.instance.enqueueRecord(item);
                } else {
                    UploadHelper.instance.pauseRecord(item);
                }
            }
        });
    }
}
