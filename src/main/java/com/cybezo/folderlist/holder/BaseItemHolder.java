/*
 * Provides the shared base for list row holders. It looks up the optional more button and
 * selection check box from the row view, and offers null-tolerant setters for their visibility,
 * enabled state, alpha and listener. A divider drawable stored through setDivider is handed back
 * to the divider decoration by getDividerDrawable. Static helpers fade and disable groups of
 * views, which subclasses use to dim a row's content.
 */
package com.cybezo.folderlist.holder;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.zjut.R;

public abstract class BaseItemHolder extends RecyclerView.ViewHolder implements ListDividerItemDecoration.DividerOperateInterface {
    public CheckBox selectCheckBox;
    protected ImageView moreView;
    private Drawable divider;

    public BaseItemHolder(View itemView) {
        super(itemView);
        // findViewById yields null when the layout lacks the view, so both fields may be null; the
        // setters that touch them check for that first.
        moreView = (ImageView) itemView.findViewById(R.id.item_more);
        selectCheckBox = (CheckBox) itemView.findViewById(R.id.radioSelected);
    }

    /**
     * Only direct children are changed, not deeper descendants; the group itself keeps its alpha
     * and enabled flag, and only its clickability follows the flag.
     */
    public static void setGroupEnabled(boolean enable, ViewGroup group) {
        int childCount = group.getChildCount();
        View[] views = new View[childCount];
        for (int i = 0; i < childCount; i++) {
            views[i] = group.getChildAt(i);
        }
        setViewsEnabled(enable, views);
        group.setClickable(enable);
    }

    public static void setViewsEnabled(boolean enable, @NonNull View... views) {
        // Disabled views drop to 20% opacity, e.g. enable=false gives alpha 0.2.
        float alpha = enable ? 1f : 0.2f;
        for (View view : views) {
            // Null entries are skipped, so callers can pass optional views found by id.
            if (view == null) {
                continue;
            }
            // plain TextViews keep their alpha, Buttons and other views are faded
            if (!(view instanceof TextView) || view instanceof Button) {
                view.setAlpha(alpha);
            }
            // Enabled state applies to every non-null view, including TextViews whose alpha was
            // left alone.
            view.setEnabled(enable);
        }
    }

    @Override
    public Drawable getDividerDrawable(int horizontalItemOrder) {
        return divider;
    }

    public void setDivider(Drawable divider) {
        this.divider = divider;
    }

    public void setMoreClickListener(View.OnClickListener listener) {
        if (moreView != null) {
            moreView.setOnClickListener(listener);
        }
    }

    public void setMoreVisible(boolean visible) {
        if (moreView != null) {
            moreView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setCheckBoxVisible(boolean visible) {
        if (selectCheckBox != null) {
            selectCheckBox.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setMoreEnabled(boolean isEnable) {
        if (moreView != null) {
            moreView.setEnabled(isEnable);
            // The disabled more button uses 0.3 alpha, slightly less faded than the 0.2 of
            // setViewsEnabled.
            moreView.setAlpha(isEnable ? 1 : 0.3f);
        }
    }

    public void setChecked(boolean checked) {
        if (selectCheckBox != null) {
            selectCheckBox.setChecked(checked);
        }
    }

    public void setItemClickable(boolean select) {
        itemView.setClickable(select);
    }
}
