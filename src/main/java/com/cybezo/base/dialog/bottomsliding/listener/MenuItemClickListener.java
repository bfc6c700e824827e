package com.cybezo.base.dialog.bottomsliding.listener;

import android.view.View;

import com.cybezo.base.common.MenuItemBean;

/**
 * A row of a bottom sheet menu was tapped: its entry, its view and its position in the menu.
 */
public interface MenuItemClickListener {
    void onMenuItemClick(MenuItemBean menuItem, View view, int position);
}
