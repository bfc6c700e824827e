/*
 * Handles a tap on the search row. It first turns multi-select mode off, when a manager exists, so
 * the page is not left selecting, then opens the search screen from this page with no space
 * location.
 */
package com.cybezo.department.space;

import android.view.View;

import com.cybezo.CybezoRedirector;
import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.folderlist.adapters.element.SearchElement;
import com.cybezo.folderselect.SpaceLocation;

class SearchClickListener implements ItemClickListener<SearchElement> {
    final DepartmentSpaceFolderListFragment fragment;

    SearchClickListener(DepartmentSpaceFolderListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(View view, SearchElement value, int position) {
        if (this.fragment.multiSelectManager != null) {
            this.fragment.multiSelectManager.getMultiSelectPresenter().setSelectMode(false);
        }
        CybezoRedirector.openSearch((BasePageInterface) this.fragment, (SpaceLocation) null);
    }
}
