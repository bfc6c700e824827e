/*
 * Binds a department row in a RecyclerView. bindDepartment sets the fixed department icon, the
 * name and a member-count line, hides the checkbox and stores the divider. The Clickable and State
 * variants add an icon-area click listener; only the State variant shows the checkbox and sets its
 * checked and enabled state. getDividerDrawable returns the stored divider for every position.
 */
package com.cybezo.contacts.holder;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.ext.annotations.ViewBind;
import com.cybezo.ext.annotations.ViewBinder;
import com.cybezo.model.department.Department;
import com.cybezo.zjut.R;

public class DepartmentItemHolderV2 extends RecyclerView.ViewHolder implements ListDividerItemDecoration.DividerOperateInterface {
    @ViewBind(id = R.id.icon_area)
    private View iconArea;
    @ViewBind(id = R.id.name)
    private TextView name;
    @ViewBind(id = R.id.info)
    private TextView info;
    @ViewBind(id = R.id.radioSelected)
    private CheckBox checkBox;
    @ViewBind(id = R.id.background)
    private View background;

    @ViewBind(id = R.id.image)
    private ImageView image;

    public DepartmentItemHolderV2(View itemView) {
        super(itemView);
        ViewBinder.bind(this, itemView);
    }

    private void setItemChecked(boolean isChecked) {
        if (checkBox != null) {
            checkBox.setChecked(isChecked);
        }
        if (background != null)
            background.setBackgroundResource(isChecked ? R.color.item_checked_background : R.drawable.listview_item_bg);
    }

    private Drawable divider;

    @Override
    public Drawable getDividerDrawable(int position) {
        return divider;
    }

    public void setDivider(Drawable divider) {
        this.divider = divider;
    }

    public void bindDepartment(Department t, Drawable divider) {
        // image is used without a null check, so the layout must contain R.id.image.
        image.setImageResource(R.drawable.vector_circle_department);
        setName(t.getName());
        // Formats member_by_count with the department's user count.
        setInfo(itemView.getResources().getString(R.string.member_by_count, t.getUser_count()));
        setCheckVisible(false);
        setDivider(divider);
    }

    public void bindDepartmentClickable(Department t, Drawable divider, View.OnClickListener clickListener) {
        bindDepartment(t, divider);
        setCheckVisible(false);
        // The item is made non-clickable, so only iconArea responds, through clickListener.
        itemView.setClickable(false);
        if (iconArea != null)
            iconArea.setOnClickListener(clickListener);
    }

    public void bindDepartmentState(Department root, Drawable divider, boolean isChecked, boolean isEnable, View.OnClickListener clickListener) {
        bindDepartment(root, divider);
        // This is the only bind path here that makes the checkbox visible; the others leave it
        // GONE.
        setCheckVisible(true);
        setChecked(isChecked);
        setCheckEnabled(isEnable);
        // isEnable drives both checkbox enablement and item enablement.
        itemView.setEnabled(isEnable);
        if (iconArea != null)
            iconArea.setOnClickListener(clickListener);
    }


    protected void setInfo(String info) {
        if (this.info != null) {
            this.info.setText(info);
        }
    }

    /**
     * a method to set name string , maybe you want to add some letters after name
     *
     * @param content original name string
     * @param app     a series of strings you want to add in order , maybe null
     */
    protected void setName(String content, String... app) {
        if (name != null) {
            // A call with only a name passes an empty array, so this branch runs and a null name
            // shows as empty text.
            if (app != null) {
                StringBuilder sb = new StringBuilder(TextUtils.isEmpty(content) ? "" : content);
                for (String tmp : app) {
                    sb.append(tmp);
                }
                name.setText(sb.toString());
            } else
                name.setText(content);
        }
    }

    public void setCheckEnabled(boolean v) {
        if (checkBox != null)
            checkBox.setEnabled(v);
    }

    /**
     * The checked flag and the checked background color change together, and only when a checkbox
     * exists.
     */
    public void setChecked(boolean isChecked) {
        if (checkBox != null) {
            setItemChecked(isChecked);
        }
    }

    public void setCheckVisible(boolean visible) {
        if (checkBox != null)
            checkBox.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

}
