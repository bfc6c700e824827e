/*
 * Renders one approval comment as a two-line text row on a white background. The top line is the
 * comment's content. The bottom line is the author's name followed by the formatted creation time.
 * The holder is a bare anonymous ViewHolder, so each bind looks up both text views again by id.
 */
package com.cybezo.process.approval.delegate;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.base.baseutils.TimeUtils;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.model.Comment;
import com.cybezo.zjut.R;

import java.util.List;

/**
 * A comment of an approval: its text, then who wrote it and when.
 */
public class ApprovalCommentDelegate extends ListAdapterDelegate<Comment> {
    private final Context context;

    public ApprovalCommentDelegate(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The anonymous subclass is needed only because RecyclerView.ViewHolder is abstract; it
        // keeps no state of its own.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.review_text_row, parent, false)) {
        };
    }

    @Override
    protected void onBindViewHolder(@NonNull Comment comment, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        // Each bind sets the background, content and detail line together. created_at is divided
        // by 1000, so it is read as milliseconds and formatted as seconds. A comment without a
        // user shows only the time, with no leading gap.
        holder.itemView.setBackgroundResource(R.color.white);
        ((TextView) holder.itemView.findViewById(R.id.row_text)).setText(comment.content);
        ((TextView) holder.itemView.findViewById(R.id.row_detail)).setText((comment.user == null ? "" : comment.user.getName() + "  ")
                + TimeUtils.formatTime(context.getResources(), comment.created_at / 1000));
    }
}
