/*
 * Binds a department's name into a row and keeps the divider drawable given at bind time, for
 * ListDividerItemDecoration to ask for.
 */
package com.cybezo.department.holder;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.model.department.Department;
import com.cybezo.zjut.R;

/**
 * A plain department row: the department icon and its name.
 */
public class DepartmentSimpleItemHolder extends RecyclerView.ViewHolder implements ListDividerItemDecoration.DividerOperateInterface {
    private final TextView nameView;
    private Drawable divider;

    public DepartmentSimpleItemHolder(View itemView) {
        super(itemView);
        nameView = (TextView) itemView.findViewById(R.id.name);
    }

    public void bind(Department department, Drawable divider) {
        nameView.setText(department.getName());
        // The divider is stored on each bind, since a recycled holder may get a different divider
        // for its new position.
        this.divider = divider;
    }

    @Override
    public Drawable getDividerDrawable(int position) {
        // Gives the divider from the last bind whatever position is asked for.
        return divider;
    }
}
