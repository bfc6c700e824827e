/*
 * Handles the sort button on the search row. It leaves multi-select mode and shows a bottom sort
 * dialog built from the fragment's current sort. Choices in that dialog go to
 * SortMenuItemClickListener, which keeps this listener to reach the fragment.
 */
package com.cybezo.department.space;

import android.view.View;

import com.cybezo.SlidingMenuFactory;
import com.cybezo.base.dialog.bottomsliding.BottomSlidingNewDialog;
import com.cybezo.base.framework.BaseActivity;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class SortButtonClickListener implements View.OnClickListener {
    final DepartmentSpaceFolderListFragment fragment;

    SortButtonClickListener(DepartmentSpaceFolderListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to the instrumentation agent before doing anything else.
        VdsAgent.onClick(this, v);
        if (this.fragment.multiSelectManager != null) {
            this.fragment.multiSelectManager.getMultiSelectPresenter().setSelectMode(false);
        }
        BottomSlidingNewDialog sortDialog = new SlidingMenuFactory(this.fragment.getContext()).createSortDialog(this.fragment.sort);
        sortDialog.show((BaseActivity) this.fragment.getActivity(), "sortDialog");
        sortDialog.setOnMenuItemClickListener(new SortMenuItemClickListener(this));
    }
}
