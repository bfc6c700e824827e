/*
 * Binds ReviewTextRow items into the review_text_row layout. Title rows show their text in color_2
 * on the page background, other rows in color_1 on white, and the detail line shows only when it
 * has text.
 */
package com.cybezo.process.review.delegate;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.zjut.R;

import java.util.List;

public class ReviewTextRowDelegate extends ListAdapterDelegate<ReviewTextRow> {
    private final Context context;

    public ReviewTextRowDelegate(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass holds the view, and
        // the views inside it are looked up again on each bind.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.review_text_row, parent, false)) {
        };
    }

    @Override
    protected void onBindViewHolder(@NonNull ReviewTextRow row, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        TextView text = (TextView) holder.itemView.findViewById(R.id.row_text);
        TextView detail = (TextView) holder.itemView.findViewById(R.id.row_detail);
        text.setText(row.text);
        // Colour and background are set for both kinds of row because a reused row may have held
        // the other kind.
        text.setTextColor(ContextCompat.getColor(context, row.title ? R.color.color_2 : R.color.color_1));
        holder.itemView.setBackgroundResource(row.title ? R.color.page_background_default : R.color.white);
        detail.setText(row.detail);
        // Hidden when detail is null or empty, and set again on each bind since rows are reused.
        detail.setVisibility(TextUtils.isEmpty(row.detail) ? View.GONE : View.VISIBLE);
    }
}
