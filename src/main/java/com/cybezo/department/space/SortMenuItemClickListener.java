/*
 * Acts on a choice in the sort dialog. The multiple-select entry opens select mode, any check-type
 * entry steps the fragment's sort and reloads, and other entries do nothing.
 */
package com.cybezo.department.space;

import android.view.View;

import com.cybezo.base.analysis.AnalysisManager;
import com.cybezo.base.analysis.EventType;
import com.cybezo.base.common.MenuItemBean;
import com.cybezo.base.dialog.bottomsliding.listener.MenuItemClickListener;
import com.cybezo.zjut.R;

class SortMenuItemClickListener implements MenuItemClickListener {
    final SortButtonClickListener parent;

    SortMenuItemClickListener(SortButtonClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onMenuItemClick(MenuItemBean menuItem, View anchorView, int position) {
        // Labels are compared with the localized string, so the multi-select entry must carry
        // exactly that text.
        if (parent.fragment.getString(R.string.multiple_select).equals(menuItem.text)) {
            if (parent.fragment.multiSelectManager != null) {
                parent.fragment.multiSelectManager.getMultiSelectPresenter().enterSelectMode();
            }
        } else if (menuItem.type.equals(MenuItemBean.MenuType.check)) {
            // getNextSort derives the new sort from the chosen entry and the current sort. The
            // result is stored only in the fragment, not in settings, and the reload re-sorts
            // folder items through FilterFoldersFunction.
            parent.fragment.sort = parent.fragment.eventProcesser.getNextSort(menuItem, parent.fragment.sort);
            parent.fragment.loadFolderData(true, false);
            AnalysisManager.onEvent(parent.fragment.getContext(), EventType.Click_DepartmentList_Filter);
        }
    }
}
