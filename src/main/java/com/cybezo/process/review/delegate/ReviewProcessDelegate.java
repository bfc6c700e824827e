/*
 * Binds reviews into the shared file row of NoPermissionFileItemDelegate, showing a default file
 * icon, the review's name and an info line built from its state, its submitter's name and its
 * creation time. stateText maps the server's state names to display strings; it is public and
 * static and takes a context, so it needs no delegate instance.
 */
package com.cybezo.process.review.delegate;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.cybezo.base.baseutils.TimeUtils;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.model.process.review.ReviewProcess;
import com.cybezo.process.share.delegate.NoPermissionFileItemDelegate;
import com.cybezo.zjut.R;

import java.util.List;

/**
 * A review in a list: its name, then its state, submitter and time.
 */
public class ReviewProcessDelegate extends ListAdapterDelegate<ReviewProcess> {
    private final Context context;

    public ReviewProcessDelegate(Context context) {
        this.context = context;
    }

    /**
     * The state as the user reads it.
     */
    public static String stateText(Context context, String state) {
        if ("passed".equals(state)) return context.getString(R.string.review_state_passed);
        if ("rejected".equals(state)) return context.getString(R.string.review_state_rejected);
        if ("sent_back".equals(state)) return context.getString(R.string.review_state_sent_back);
        if ("closed".equals(state)) return context.getString(R.string.review_state_closed);
        // Any other state, including null or an unknown name, reads as in review.
        return context.getString(R.string.review_state_in_review);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new NoPermissionFileItemDelegate.ItemRowHolder(LayoutInflater.from(context).inflate(R.layout.process_item_row, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull ReviewProcess review, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        NoPermissionFileItemDelegate.ItemRowHolder row = (NoPermissionFileItemDelegate.ItemRowHolder) holder;
        row.icon.setImageResource(R.drawable.vector_type_file_default);
        row.name.setText(review.name);
        // A missing time leaves its slot empty; otherwise the value is divided by 1000 before
        // formatting, so 1500000000000 becomes 1500000000.
        String time = review.created_at == null ? "" : TimeUtils.formatTime(context.getResources(), review.created_at / 1000);
        // The review_row_info string takes three values in this order: the state text, the
        // submitter's name (empty when there is none) and the time.
        row.info.setText(context.getString(R.string.review_row_info, stateText(context, review.state),
                review.created_by == null ? "" : review.created_by.getName(), time));
    }
}
