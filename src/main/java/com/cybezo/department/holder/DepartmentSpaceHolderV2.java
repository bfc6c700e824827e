package com.cybezo.department.holder;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.model.bookmark.BookMarkItem;
import com.cybezo.model.department.Department;
import com.cybezo.zjut.R;

/**
 * A department space row: the name, the count of items at its root, a label for a root
 * department whose space takes in its sub-departments, and the mark of quick access.
 */
public class DepartmentSpaceHolderV2 extends RecyclerView.ViewHolder implements ListDividerItemDecoration.DividerOperateInterface {
    private final TextView nameView;
    private final TextView infoView;
    private final TextView labelView;
    private final View markView;
    private Drawable divider;

    public DepartmentSpaceHolderV2(View itemView) {
        super(itemView);
        nameView = (TextView) itemView.findViewById(R.id.name);
        infoView = (TextView) itemView.findViewById(R.id.info);
        labelView = (TextView) itemView.findViewById(R.id.label);
        markView = itemView.findViewById(R.id.mark);
    }

    /**
     * showCount shows the count of items at the department's root under its name.
     */
    public void bindDepartment(Department department, boolean showCount) {
        nameView.setText(department.getName());
        infoView.setText(itemView.getResources().getString(R.string.item_count, department.direct_item_count));
        infoView.setVisibility(showCount ? View.VISIBLE : View.GONE);
        labelView.setVisibility(View.GONE);
        markView.setVisibility(department.is_frequently_used() ? View.VISIBLE : View.GONE);
    }

    public void bindDepartmentWithLabel(Department department, boolean isRoot, boolean includeChildren) {
        bindDepartment(department, true);
        labelView.setVisibility(isRoot && includeChildren ? View.VISIBLE : View.GONE);
    }

    /**
     * A quick-access entry for a department; the department itself may be missing from it.
     */
    public void bindBookmark(BookMarkItem item, boolean includeChildren) {
        Department department = item.getDepartment();
        if (department != null) {
            bindDepartmentWithLabel(department, department.isRoot(), includeChildren);
        } else {
            nameView.setText(item.getItem_name());
            infoView.setVisibility(View.GONE);
            labelView.setVisibility(View.GONE);
        }
        markView.setVisibility(View.VISIBLE);
    }

    public void setDividerDrawable(Drawable divider) {
        this.divider = divider;
    }

    @Override
    public Drawable getDividerDrawable(int position) {
        return divider;
    }
}
