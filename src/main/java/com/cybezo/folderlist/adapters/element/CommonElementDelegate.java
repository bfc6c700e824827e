/*
 * Fills a CommonElement row in a layout the caller chooses, one delegate per layout. Each bind
 * looks up every view by id and skips any the layout lacks, so one delegate serves layouts holding
 * any subset of them. The divider given to the constructor goes to every holder, where the list's
 * divider decoration asks for it.
 */
package com.cybezo.folderlist.adapters.element;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.zjut.R;

import java.util.List;

/**
 * Shows a CommonElement in the given layout, which holds those of these views it needs: the
 * title (depart_name), the icon (company_icon), the arrow (item_more) and the check box
 * (radioSelected).
 */
public class CommonElementDelegate extends ListAdapterDelegate<CommonElement> {
    private final Context context;
    @LayoutRes
    private final int layout;
    private final Drawable divider;

    /**
     * Rows from this delegate get a null divider.
     */
    public CommonElementDelegate(Context context, @LayoutRes int layout) {
        this(context, layout, null);
    }

    public CommonElementDelegate(Context context, @LayoutRes int layout, Drawable divider) {
        this.context = context;
        this.layout = layout;
        this.divider = divider;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new Holder(LayoutInflater.from(context).inflate(layout, parent, false), divider);
    }

    @Override
    protected void onBindViewHolder(@NonNull CommonElement element, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        View view = holder.itemView;
        TextView title = (TextView) view.findViewById(R.id.depart_name);
        if (title != null) {
            title.setText(element.title);
        }
        ImageView icon = (ImageView) view.findViewById(R.id.company_icon);
        if (icon != null) {
            // An icon of 0 hides the image and leaves its old resource unchanged.
            icon.setVisibility(element.icon > 0 ? View.VISIBLE : View.GONE);
            if (element.icon > 0) {
                icon.setImageResource(element.icon);
            }
        }
        View arrow = view.findViewById(R.id.item_more);
        if (arrow != null) {
            arrow.setVisibility(element.hasMore ? View.VISIBLE : View.GONE);
        }
        // The box shows only for checkable elements but is given isChecked either way.
        CheckBox check = (CheckBox) view.findViewById(R.id.radioSelected);
        if (check != null) {
            check.setVisibility(element.checkable ? View.VISIBLE : View.GONE);
            check.setChecked(element.isChecked);
        }
        if (element.height > 0) {
            // A height of 0 keeps the layout's own height; a positive value is written into the
            // layout params the row got when inflated against its parent.
            view.getLayoutParams().height = element.height;
        }
    }

    /**
     * Lets the list divider decoration ask each row for its divider; every position gets the same
     * drawable.
     */
    static class Holder extends RecyclerView.ViewHolder implements ListDividerItemDecoration.DividerOperateInterface {
        private final Drawable divider;

        Holder(View itemView, Drawable divider) {
            super(itemView);
            this.divider = divider;
        }

        @Override
        public Drawable getDividerDrawable(int position) {
            return divider;
        }
    }
}
