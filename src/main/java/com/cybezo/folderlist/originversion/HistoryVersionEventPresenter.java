/*
 * When the menu action matches the versions string, requests the file's versions, hands the list
 * to the listener and shows it in a bottom sheet; tapping a row reports that version's number and
 * id. Both network outcomes are moved to the UI thread before the listener, the sheet or the error
 * handling runs. onVersionsLoaded is called before the sheet appears, so it comes before any
 * onVersionSelected for that list.
 */
package com.cybezo.folderlist.originversion;

import android.view.View;

import com.cybezo.api.FileFolderApi;
import com.cybezo.base.common.MenuItemBean;
import com.cybezo.base.dialog.bottomsliding.BottomSlidingNewDialog;
import com.cybezo.base.dialog.bottomsliding.listener.MenuItemClickListener;
import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.base.framework.eventprocesser.BaseEventPresenter;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.FileItem;
import com.cybezo.net.scene.NetCallBack;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.zjut.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The "versions" entry of a file's menu: loads the file's versions and lets the user pick one
 * in a bottom sheet, newest first.
 */
public class HistoryVersionEventPresenter extends BaseEventPresenter {
    private final IHistoryVersionEvent event;

    public HistoryVersionEventPresenter(BasePageInterface pageInterface, IHistoryVersionEvent event) {
        super(pageInterface);
        this.event = event;
    }

    /**
     * True when the action was the versions entry.
     */
    public boolean handleAction(FileItem item, String action) {
        // Returns false without sending any request.
        if (!getString(R.string.originversion).equals(action)) {
            return false;
        }
        NetEngine.request(FileFolderApi.getFileVersions(item.id)).enqueue(new NetCallBack<DataTypes.FileVersionListResponse>() {
            @Override
            public void onSuccess(final DataTypes.FileVersionListResponse response) {
                pageInterface.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        event.onVersionsLoaded(response.versions);
                        showVersions(response.versions);
                    }
                });
            }

            @Override
            public void onFailure(final Exception e) {
                pageInterface.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleException(e);
                    }
                });
            }
        });
        return true;
    }

    private void showVersions(final List<DataTypes.FileVersion> versions) {
        List<MenuItemBean> items = new ArrayList<>();
        // Rows are built from the end of versions to the start, each numbered by its list position
        // plus one, so three versions give rows numbered 3, 2, 1.
        for (int i = versions.size() - 1; i >= 0; i--) {
            items.add(new MenuItemBean(getString(R.string.version_number, i + 1, versions.get(i).name)));
        }
        BottomSlidingNewDialog.ViewHolderBinder binder = new BottomSlidingNewDialog.ViewHolderBinder(getContext());
        binder.addMenuItems(items);
        binder.setCancelItem(new MenuItemBean(MenuItemBean.MenuType.cancel).setText(getString(R.string.cancel)));
        BottomSlidingNewDialog dialog = new BottomSlidingNewDialog(getContext()).setViewHolderBinder(binder);
        dialog.setOnMenuItemClickListener(new MenuItemClickListener() {
            @Override
            public void onMenuItemClick(MenuItemBean menuItem, View view, int position) {
                // Undoes the reversal to get the list index: with three versions, row 0 gives
                // index 2 and version number "3". The cancel item is not in items, so indexOf
                // gives -1, index equals the size, and the range check skips it.
                int index = versions.size() - 1 - items.indexOf(menuItem);
                if (index >= 0 && index < versions.size()) {
                    event.onVersionSelected(String.valueOf(index + 1), versions.get(index).id);
                }
            }
        });
        dialog.show(pageInterface.getActivityContext(), "history_versions");
    }
}
