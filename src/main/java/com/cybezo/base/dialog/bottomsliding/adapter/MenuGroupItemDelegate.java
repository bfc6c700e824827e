/*
 * Draws group title rows in the group layout and reuses the plain row's binding. It takes only
 * entries of type group, which MenuNormalItemDelegate turns down.
 */
package com.cybezo.base.dialog.bottomsliding.adapter;

import android.content.Context;
import android.support.annotation.NonNull;

import com.cybezo.base.common.MenuItemBean;
import com.cybezo.zjut.R;

/**
 * The title row of a group of menu entries.
 */
public class MenuGroupItemDelegate extends MenuNormalItemDelegate {

    public MenuGroupItemDelegate(Context context) {
        super(context, R.layout.menu_group_item);
    }

    @Override
    public boolean isForViewType(@NonNull Object item) {
        return item instanceof MenuItemBean && ((MenuItemBean) item).type == MenuItemBean.MenuType.group;
    }
}
