/*
 * Handles the pull-to-refresh gesture by reloading with isRefresh false and isFirstLoading true;
 * FolderDataObserver stops the spinner once the data binds.
 */
package com.cybezo.department.space;

import android.support.v4.widget.SwipeRefreshLayout;

class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final DepartmentSpaceFolderListFragment fragment;

    RefreshListener(DepartmentSpaceFolderListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        this.fragment.loadFolderData(false, true);
    }
}
