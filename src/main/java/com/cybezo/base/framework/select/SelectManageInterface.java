package com.cybezo.base.framework.select;

/**
 * A screen that holds the selection of its pages.
 */
public interface SelectManageInterface {
    SelectManager getSelectManager();
}
