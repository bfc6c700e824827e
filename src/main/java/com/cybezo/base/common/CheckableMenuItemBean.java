package com.cybezo.base.common;

import com.cybezo.model.sort.Sort;

/**
 * Menu entry with a check mark, used for single choices such as a sort or a filter. A sortable
 * entry also shows the order of its sort while checked.
 */
public class CheckableMenuItemBean extends MenuItemBean {
    public boolean checked;
    public boolean sortable;
    public Sort.Order order = Sort.Order.desc;

    public CheckableMenuItemBean(String text) {
        super(text);
        type = MenuType.check;
    }

    public CheckableMenuItemBean setChecked(boolean checked) {
        this.checked = checked;
        return this;
    }

    public CheckableMenuItemBean setSortable(boolean sortable) {
        this.sortable = sortable;
        return this;
    }

    public CheckableMenuItemBean setOrder(Sort.Order order) {
        this.order = order;
        return this;
    }

    @Override
    public CheckableMenuItemBean setGravity(int gravity) {
        super.setGravity(gravity);
        return this;
    }
}
