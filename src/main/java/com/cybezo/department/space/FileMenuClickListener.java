/*
 * Passes a swipe-menu press on a file or folder row to the event processor, with the pressed
 * label. Unlike the department swipe listener, it acts even while multi-select mode is on.
 */
package com.cybezo.department.space;

import android.view.View;

import com.cybezo.base.common.swipedelegate.OnSwipeMenuClickListener;
import com.cybezo.model.item.BaseItem;

class FileMenuClickListener implements OnSwipeMenuClickListener<BaseItem> {
    final DepartmentSpaceFolderListFragment fragment;

    FileMenuClickListener(DepartmentSpaceFolderListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSwipeMenuClick(View anchorView, String menuText, BaseItem value, int position) {
        this.fragment.eventProcesser.handleMenuAction(value, menuText);
    }
}
