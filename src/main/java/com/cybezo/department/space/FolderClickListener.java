/*
 * Handles a tap on a file-list row. Only a FolderItem opens, in a new folder page through
 * FragmentRedirector; a tap on any other kind of item does nothing here.
 */
package com.cybezo.department.space;

import android.view.View;

import com.cybezo.FragmentRedirector;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FolderItem;

class FolderClickListener implements ItemClickListener<BaseItem> {
    final DepartmentSpaceFolderListFragment fragment;

    FolderClickListener(DepartmentSpaceFolderListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(View view, BaseItem value, int position) {
        if (value instanceof FolderItem) {
            FragmentRedirector.openFolder(this.fragment, (FolderItem) value, null);
        }
    }
}
