/*
 * Callback that SelectManager runs after select, setSelectedItems or setItemsSelected, even when
 * nothing actually changed.
 */
package com.cybezo.base.framework.select;

public interface SelectChangedListener {
    /**
     * Carries no details; listeners read the current selection back from the manager.
     */
    void onSelectChanged();
}
