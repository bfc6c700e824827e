package com.cybezo.base.dialog.bottomsliding;

import com.cybezo.base.common.MenuItemBean;
import com.cybezo.difflist.adapter.ListDelegationAdapter;

/**
 * The rows of a bottom sheet menu.
 */
public class MenuItemAdapter extends ListDelegationAdapter<MenuItemBean> {
}
