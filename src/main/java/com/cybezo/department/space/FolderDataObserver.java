/*
 * Receives each combined department-and-items value on the scheduler from CustomScheduler and
 * binds it into the fragment's adapter. It then ends the loading and refreshing states and
 * refreshes the tab layout.
 */
package com.cybezo.department.space;

import android.view.View;

import com.cybezo.department.model.DepartInfoAndFolder;
import com.cybezo.ext.SimpleObserver;

class FolderDataObserver extends SimpleObserver {
    final DepartmentSpaceFolderListFragment fragment;

    FolderDataObserver(DepartmentSpaceFolderListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onNext(Object t) {
        bindFolder((DepartInfoAndFolder) t);
    }

    @Override
    public void onError(Throwable t) {
        super.onError(t);
        // After the base class sees the error, the fragment's handleException deals with it; the
        // adapter keeps whatever it last showed.
        fragment.handleException(t);
    }

    public void bindFolder(DepartInfoAndFolder list) {
        super.onNext(list);
        this.fragment.adapter.setDepartments(list.getDepartments());
        this.fragment.adapter.setItems(list.getItems());
        // Both lists are set before a single notifyDataChanged, so the adapter redraws once for
        // each combined value.
        this.fragment.adapter.notifyDataChanged();
        this.fragment.pageContainer.setIsLoading(false);
        this.fragment.recyclerView.setVisibility(View.VISIBLE);
        this.fragment.refreshLayout.setRefreshing(false);
        this.fragment.updateTabLayout(false);
    }
}
