/*
 * Posted to the UI thread by the fragment's addItemsOnUiThread. It first leaves multi-select mode
 * when a manager exists, then appends each given item to the fragment's adapter in array order; a
 * null or empty array adds nothing.
 */
package com.cybezo.department.space;

import com.cybezo.model.item.BaseItem;

class AddItemsRunnable implements Runnable {
    final DepartmentSpaceFolderListFragment fragment;
    final BaseItem[] items;

    AddItemsRunnable(DepartmentSpaceFolderListFragment fragment, BaseItem[] items) {
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public void run() {
        if (this.fragment.multiSelectManager != null) {
            this.fragment.multiSelectManager.getMultiSelectPresenter().setSelectMode(false);
        }
        if (this.items != null && this.items.length > 0) {
            for (BaseItem item : this.items) {
                this.fragment.adapter.addItem(item);
            }
        }
    }
}
