package com.cybezo.base.dialog.bottomsliding.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;

import com.cybezo.zjut.R;

/**
 * A menu entry as a grid cell: its icon above its text.
 */
public class MenuGridItemDelegate extends MenuNormalItemDelegate {

    public MenuGridItemDelegate(Context context) {
        this(context, R.layout.menu_grid_item);
    }

    public MenuGridItemDelegate(Context context, @LayoutRes int layout) {
        super(context, layout);
    }
}
