package com.cybezo.base.actionbar.actions;

/**
 * What an action bar icon does.
 */
public enum Action {
    add,
    mark,
    more,
    multi_select,
    select,
    scan,
    mark_read,
}
