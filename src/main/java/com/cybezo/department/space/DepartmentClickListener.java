/*
 * Handles a tap on a sub-department row by opening that department's space through the fragment's
 * page stack.
 */
package com.cybezo.department.space;

import android.view.View;

import com.cybezo.FragmentRedirector;
import com.cybezo.base.fragmentstack.FragmentStackContext;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.model.department.Department;

class DepartmentClickListener implements ItemClickListener<Department> {
    final DepartmentSpaceFolderListFragment fragment;

    DepartmentClickListener(DepartmentSpaceFolderListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(View view, Department value, int position) {
        // Navigation is suppressed while multi-select mode is on. With no manager attached, every
        // tap navigates.
        if (this.fragment.multiSelectManager == null || !this.fragment.multiSelectManager.getMultiSelectPresenter().isSelectMode()) {
            FragmentRedirector.openDepartmentSpace((FragmentStackContext) this.fragment, value);
        }
    }
}
