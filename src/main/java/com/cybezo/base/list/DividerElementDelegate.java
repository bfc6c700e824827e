/*
 * Binds DividerElement rows for the list adapter. Each holder wraps a bare View whose height,
 * background and optional line drawable are set on every bind from the element, with resource
 * defaults where the element leaves them unset. The holder hands that line to
 * ListDividerItemDecoration through getDividerDrawable.
 */
package com.cybezo.base.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.zjut.R;

import java.util.List;

/**
 * Shows DividerElements: a gap of the page's background colour (10 dp unless set) whose line, if
 * visible, ListDividerItemDecoration draws under it.
 */
public class DividerElementDelegate extends ListAdapterDelegate<DividerElement> {
    private final Context context;

    public DividerElementDelegate(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // No layout is inflated; size and colour come entirely from onBindViewHolder.
        return new DividerHolder(new View(context));
    }

    @Override
    protected void onBindViewHolder(@NonNull DividerElement element, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        // Any height of zero or less, including the DividerElement default of 0, falls back to the
        // divider_element_height dimension.
        int height = element.height > 0 ? element.height : context.getResources().getDimensionPixelSize(R.dimen.divider_element_height);
        holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        holder.itemView.setBackgroundColor(element.backgroundColor != null ? element.backgroundColor
                : ContextCompat.getColor(context, R.color.page_background_default));
        // Reset on every bind so that a recycled holder whose new element hides the line returns
        // null instead of its old line.
        GradientDrawable line = null;
        if (element.lineVisible) {
            line = new GradientDrawable();
            line.setColor(element.lineColor != null ? element.lineColor : ContextCompat.getColor(context, R.color.list_divider));
            // Gives the drawable an intrinsic height of one pixel and no intrinsic width.
            line.setSize(0, 1);
        }
        ((DividerHolder) holder).line = line;
    }

    static class DividerHolder extends RecyclerView.ViewHolder implements ListDividerItemDecoration.DividerOperateInterface {
        Drawable line;

        DividerHolder(View itemView) {
            super(itemView);
        }

        @Override
        public Drawable getDividerDrawable(int position) {
            return line;
        }
    }
}
