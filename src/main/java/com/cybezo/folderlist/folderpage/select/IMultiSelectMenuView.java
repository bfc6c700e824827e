package com.cybezo.folderlist.folderpage.select;

import com.cybezo.base.common.MenuItemBean;

import java.util.List;

/**
 * The page that names the actions of the bottom bar shown in select mode and carries them out
 * for the chosen items.
 */
public interface IMultiSelectMenuView<T> {

    /**
     * The bar's entries for these chosen items; null or none shows no bar.
     */
    MenuItemBean[] getMenuItems(List<T> selectedItems);

    void onMenuItemClick(MenuItemBean menuItem, List<T> selectedItems);
}
