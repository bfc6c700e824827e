package com.cybezo.base.dialog.bottomsliding.listener;

import android.view.View;

import com.cybezo.base.common.MenuItemBean;

/**
 * A page (a tab) that can carry out an entry of a menu shown by its host, for the object the menu
 * was shown for. Returns whether it did.
 */
public interface MenuItemOperateInterface {
    boolean handleMenuItemClick(MenuItemBean menuItem, View view, Object data);
}
