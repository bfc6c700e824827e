/*
 * Handles the more button on a file or folder row by asking the fragment's event processor to show
 * that item's operate menu.
 */
package com.cybezo.department.space;

import android.view.View;

import com.cybezo.difflist.ItemClickListener;
import com.cybezo.model.item.BaseItem;

class FileItemClickListener implements ItemClickListener<BaseItem> {
    final DepartmentSpaceFolderListFragment fragment;

    FileItemClickListener(DepartmentSpaceFolderListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(View view, BaseItem value, int position) {
        this.fragment.eventProcesser.showItemOperateMenu(value);
    }
}
