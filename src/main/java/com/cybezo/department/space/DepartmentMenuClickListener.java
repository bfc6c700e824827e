/*
 * Routes a swipe-menu button on a sub-department row to the bookmark presenter, which acts on the
 * pressed menu text.
 */
package com.cybezo.department.space;

import android.view.View;

import com.cybezo.base.common.swipedelegate.OnSwipeMenuClickListener;
import com.cybezo.model.department.Department;

class DepartmentMenuClickListener implements OnSwipeMenuClickListener<Department> {
    final DepartmentSpaceFolderListFragment fragment;

    DepartmentMenuClickListener(DepartmentSpaceFolderListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSwipeMenuClick(View anchorView, String menuText, Department value, int position) {
        // Swipe actions are ignored during multi-select, in line with the fragment turning off
        // department swipe while select mode is open.
        if (this.fragment.multiSelectManager == null || !this.fragment.multiSelectManager.getMultiSelectPresenter().isSelectMode()) {
            this.fragment.bookMarkPresenter.handleMenuAction(value, menuText);
        }
    }
}
