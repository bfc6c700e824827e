/*
 * Binds department rows that sit inside a swipe container. The row content is inflated from a
 * configurable layout and wrapped in a SwipeViewHolder. When swiping is enabled, the swipe menu
 * offers one action whose label depends on whether the department is frequently used. A press on
 * that action is forwarded to menuClickListener together with the department. The setters change
 * how later binds behave; setLayoutRes only affects holders created after it is called.
 */
package com.cybezo.department.delegate;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.base.common.MenuItemBean;
import com.cybezo.base.common.swipedelegate.OnSwipeMenuClickListener;
import com.cybezo.base.common.swipedelegate.SwipeViewHolder;
import com.cybezo.department.holder.DepartmentSpaceHolderV2;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.model.department.Department;
import com.cybezo.zjut.R;

import java.util.List;

public class DepartmentSpaceItemDelegate extends ListAdapterDelegate<Department> {
    /**
     * This is read only in onCreateViewHolder, so already created rows keep their earlier layout.
     */
    private int layoutRes = R.layout.department_item_v2;
    private boolean swipeEnabled = true;
    /**
     * When rootOnly is true, rows are bound with a label driven by isRoot and includeChildren.
     * includeChildren is ignored otherwise.
     */
    private boolean rootOnly = false, includeChildren = true;
    private Context context;
    /**
     * This is checked for null at press time, so it may be set or replaced after rows are bound.
     */
    OnSwipeMenuClickListener<Department> menuClickListener;
    private Drawable divider;
    private LayoutInflater inflater;

    public DepartmentSpaceItemDelegate(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        divider = ContextCompat.getDrawable(context, R.drawable.item_divider_space_folder_v2);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new SwipeViewHolder(context, parent,
                new DepartmentSpaceHolderV2(inflater.inflate(layoutRes, parent, false)));
    }

    @Override
    protected Class getItemClass() {
        return Department.class;
    }

    public void setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    public void setMenuClickListener(OnSwipeMenuClickListener<Department> menuClickListener) {
        this.menuClickListener = menuClickListener;
    }

    @Override
    protected void onBindViewHolder(@NonNull final Department department, int position, @NonNull RecyclerView.ViewHolder holder,
                    @NonNull List<Object> payloads) {
        if (holder instanceof SwipeViewHolder) {
            SwipeViewHolder swipeHolder = (SwipeViewHolder) holder;
            // Content binding is skipped silently when the wrapped holder is of another type.
            if (swipeHolder.contentHolder instanceof DepartmentSpaceHolderV2) {
                if (rootOnly) {
                    ((DepartmentSpaceHolderV2) swipeHolder.contentHolder).bindDepartmentWithLabel(department, department.isRoot(), includeChildren);
                } else
                    ((DepartmentSpaceHolderV2) swipeHolder.contentHolder).bindDepartment(department, true);
                ((DepartmentSpaceHolderV2) swipeHolder.contentHolder).setDividerDrawable(divider);
            }
            if (swipeEnabled) {
                // For example, a department already marked as frequently used gets the
                // delete_common_use label, and any other department gets set_as_common_use.
                String txt = department.is_frequently_used() ? context.getString(R.string.delete_common_use) : context.getString(R.string.set_as_common_use);
                MenuItemBean menuItemBean = new MenuItemBean(txt).setTextColor(
                        ContextCompat.getColor(context, R.color.white)).setBgColor(ContextCompat.getColor(context, R.color.swipe_button_bg_common_use));
                // Each bind replaces the menu with a fresh one-item array, so the label tracks the
                // department's current flag.
                swipeHolder.setMenuItems(new MenuItemBean[]{menuItemBean});
                swipeHolder.setOnMenuItemClickListener(new ItemClickListener<MenuItemBean>() {
                    @Override
                    public void onItemClick(View v, MenuItemBean item, int position) {
                        if (menuClickListener != null) {
                            // The item text is passed so the listener can tell which action was
                            // chosen. The position argument is always 0 here, not the row's
                            // adapter position.
                            menuClickListener.onSwipeMenuClick(v, item.text, department, 0);
                        }
                    }
                });
            }
            // This is applied on every bind, so a recycled holder takes the current swipeEnabled
            // value.
            swipeHolder.setSwipeEnabled(swipeEnabled);
        }
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    public void setRootOnly(boolean rootOnly) {
        this.rootOnly = rootOnly;
    }

    public void setIncludeChildren(boolean includeChildren) {
        this.includeChildren = includeChildren;
    }
}
