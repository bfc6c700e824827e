/*
 * Rebuilds the breadcrumb's TextViews from scratch on every bindPath and routes taps on earlier
 * entries to the listener set with setItemClickListener. That listener is read at click time, so
 * one set after binding still receives clicks. The holder also serves ListDividerItemDecoration by
 * returning whatever drawable setDivider stored.
 */
package com.cybezo.department.organization;

import android.graphics.drawable.Drawable;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.model.department.Department;
import com.cybezo.zjut.R;

import java.util.List;

/**
 * The breadcrumb over a department's list: one entry per department of the path, separated by
 * arrows. Every entry but the current department opens its department.
 */
public class DepartmentPathTitleHolder extends RecyclerView.ViewHolder implements ListDividerItemDecoration.DividerOperateInterface {
    private final ViewGroup pathContainer;
    private final int textStyle;
    private ItemClickListener<Department> itemClickListener;
    private Drawable divider;

    public DepartmentPathTitleHolder(View itemView, int textStyle, int topMargin, int bottomMargin, int leftMargin, int rightMargin) {
        super(itemView);
        this.textStyle = textStyle;
        pathContainer = (ViewGroup) itemView.findViewById(R.id.path_container);
        // The margin arguments become padding of the container, applied in the order left, top,
        // right, bottom.
        pathContainer.setPadding(leftMargin, topMargin, rightMargin, bottomMargin);
    }

    public void bindPath(Department current, List<Department> path) {
        // Clearing first keeps a recycled holder from adding entries after the ones of its
        // previous path.
        pathContainer.removeAllViews();
        for (int i = 0; i < path.size(); i++) {
            final Department department = path.get(i);
            // The index within the path, not the adapter position: for path [R, C, D], a tap on C
            // reports 1.
            final int position = i;
            // Separators go only between entries, so n departments get n-1 separators.
            if (i > 0) {
                addText(itemView.getResources().getString(R.string.path_separator));
            }
            TextView entry = addText(department.getName());
            // Compared with equals; the entry equal to current keeps the default colour and gets
            // no click listener.
            if (!department.equals(current)) {
                entry.setTextColor(itemView.getResources().getColor(R.color.application_theme_color));
                entry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(v, department, position);
                        }
                    }
                });
            }
        }
    }

    private TextView addText(String text) {
        TextView view = new TextView(itemView.getContext());
        TextViewCompat.setTextAppearance(view, textStyle);
        view.setText(text);
        pathContainer.addView(view);
        return view;
    }

    public void setItemClickListener(ItemClickListener<Department> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setDivider(Drawable divider) {
        this.divider = divider;
    }

    @Override
    public Drawable getDividerDrawable(int position) {
        return divider;
    }
}
