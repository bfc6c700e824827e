/*
 * Lets the user pick several files, but no folders, in the folder browser from
 * BaseFolderSelectActivity, and tracks the choices in a SelectManager. onSelectionListsLoaded
 * builds the manager from the preselected and other lists. On each selection change it either
 * returns the result at once, when the bottom bar is disabled, or refreshes the bar through
 * loadDepartments. Tapping the bar's count opens the selected-file list, and a result with request
 * code 500 replaces the selection. The done button returns the selection under "itemSelected".
 */
package com.cybezo.folderselect.file;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.CybezoRedirector;
import com.cybezo.base.anim.CybezoAnimationUtils;
import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.base.fragmentstack.FragmentStackManageInterface;
import com.cybezo.base.framework.select.SelectChangedListener;
import com.cybezo.base.framework.select.SelectManager;
import com.cybezo.comments.holder.BottomSelectedHolder;
import com.cybezo.folderlist.PermissionsManager;
import com.cybezo.folderselect.BaseFolderSelectActivity;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.permission.Permissions;
import com.cybezo.model.permission.SpacePermission;
import com.cybezo.zjut.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

/**
 * 文件选择Activity
 */
public class FileSelectActivity extends BaseFolderSelectActivity implements FragmentStackManageInterface,ItemSelecterManagerInterface {
    /**
     * Created in onSelectionListsLoaded; loadDepartments and the click handlers read it, so they
     * depend on that call having run first.
     */
    SelectManager<BaseItem> selectManager;

    /**
     * Reads the list under "itemSelected", the key returnSelectedItems writes; with no bundle it
     * returns null.
     */
    public static ArrayList<FileItem> getSelectedItems(Bundle mSavedInstanceState) {
        if (mSavedInstanceState != null) {
            return (ArrayList<FileItem>) mSavedInstanceState.getSerializable("itemSelected");
        } else {
            return null;
        }
    }

    private void returnSelectedItems(ArrayList<BaseItem> itemSelected) {
        // A null or empty list does nothing: no result is set and the activity stays open.
        if (itemSelected != null && itemSelected.size() > 0) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("itemSelected", itemSelected);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
            CybezoAnimationUtils.overrideExitAnimation(this);
        }
    }

    /**
     * 底部栏Holder，当{@link #isBottomBarEnabled()}为true的时候，这个会被显示
     */
    BottomSelectedHolder bottomHolder;

    @Override
    protected void onContentAreaReady(ViewGroup mRootLayout) {

        // Without the bottom bar the area is hidden and bottomHolder stays null, which the
        // selection listener and onActivityResult check before refreshing.
        if (!isBottomBarEnabled()) {
            mRootLayout.setVisibility(View.GONE);
            return;
        }

        // Clears the area first so only the inflated bottom bar layout remains in it.
        mRootLayout.removeAllViews();
        View mRootView = LayoutInflater.from(this).inflate(
                R.layout.bottom_selected_layout, mRootLayout);
        bottomHolder = new BottomSelectedHolder(this, mRootView);

        loadDepartments();
    }

    @Override
    protected void onLocationChanged(SpaceLocation location, SpacePermission[] spacePermissions,
                                     Permissions[] permissionses) {
    }

    /**
     * Refreshes the bottom bar from the current selection: done enabled state, labels, and both
     * click listeners, which are set again on each call. It runs after every selection change
     * while the bar exists.
     */
    final void loadDepartments() {

        ArrayList<BaseItem> itemSelected = selectManager.getSelectedItems(true);
        boolean selectedItem = (itemSelected != null && itemSelected.size() > 0);

        bottomHolder.setDoneEnabled(selectedItem);

        // The done label is the done string followed by the count; e.g. with 3 files selected it
        // ends in "3".
        bottomHolder.setDoneText(getString(R.string.done) +
                String.format("%1$d", itemSelected.size()));

        // e.g. with 2 files the already_selected_files format receives 2; with none the bar asks
        // the user to select files.
        if (selectedItem) {
            bottomHolder.setSelectedCountOnly(String.format(getString(R.string.already_selected_files), itemSelected.size()));
        } else {
            bottomHolder.setSelectedCountOnly(getString(R.string.please_select_files));
        }

        //选择文件数目大于0
        bottomHolder.setEnabledState(selectedItem);

        bottomHolder.setSelectedCountClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The list opens only when something is selected, and it receives the current
                // selection.
                if (selectManager.getSelectedCount() > 0) {
                    CybezoRedirector.openSelectedFileList(FileSelectActivity.this, selectManager.getSelectedItems(true));
                }
            }
        });

        bottomHolder.setDoneClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // returnSelectedItems ignores an empty selection, so done with nothing selected
                // does nothing.
                returnSelectedItems(selectManager.getSelectedItems(true));
            }
        });
    }

    @Override
    public String getPageName() {
        return FileSelectActivity.class.toString();
    }

    @Override
    protected void onSelectionListsLoaded(ArrayList<BaseItem> mSelectedFileList, ArrayList<BaseItem> otherBaseItems) {
        // A new manager on each load, so any earlier selection object is dropped.
        selectManager = new SelectManager<>();
        // Preselected items are added before the listener below is registered, so that listener
        // cannot react to them.
        if (mSelectedFileList != null)
            selectManager.addItems(mSelectedFileList);
        selectManager.setSelectChangedListener(new SelectChangedListener() {
            @Override
            public void onSelectChanged() {
                // In no-bottom-bar mode each change ends the screen at once with the current
                // items, if there are any.
                if (!isBottomBarEnabled()) {
                    returnSelectedItems(selectManager.getSelectedItems(true));
                } else {
                    if (bottomHolder != null) {
                        loadDepartments();
                    }
                }
            }
        });

        if (otherBaseItems != null) {
            selectManager.setSelectedItems(otherBaseItems);
        }
    }

    @Override
    public boolean canSelect(BaseItem item) {
        // Folders always pass; a file must also pass the base check and the manager's selectable
        // check, allow upload, and not be locked by another user.
        return item.isFolder() ||
                (super.canSelect(item)
                        && selectManager.isSelectable(item)
                        && PermissionsManager.canUpload(item.parsePermissions())
                        && !PermissionsManager.isLockedByOther(item));
    }

    @Override
    public boolean onItemClick(BaseItem item, View view) {
        // Only a missing upload permission or a foreign lock shows a toast, checked in that order;
        // a file refused by the base or manager check is rejected silently.
        if (!canSelect(item)) {
            String tip = null;
            if (!PermissionsManager.canUpload(item.parsePermissions())) {
                tip = getString(R.string.operator_no_permission);
            } else if (PermissionsManager.isLockedByOther(item)) {
                // The message names the lock holder by name and login.
                tip = getString(R.string.cannot_operate_file_locked_with_locker, item.lock_user.getName(), item.lock_user.getLogin());
            } else {
                return false;
            }
            MessageToast.show(this, tip);
            return false;
        }
        // Selectable items go on to the base click handling.
        return super.onItemClick(item, view);
    }

    @Override
    public SelectManager<BaseItem> getSelectManager() {
        return selectManager;
    }

    /**
     * Together with the two methods below: several items may be chosen, files may be chosen,
     * folders may not.
     */
    @Override
    public boolean canSelectMultiple() {
        return true;
    }

    @Override
    public boolean canSelectFiles() {
        return true;
    }

    @Override
    public boolean canSelectFolders() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK result for request code 500 is handled; its "selected_files" extra, the
        // key SelectedFileListActivity.confirmSelection writes, replaces the whole selection
        // before the bar is refreshed.
        if (requestCode == 500) {
            if (resultCode == RESULT_OK) {
                ArrayList<BaseItem> selectedList = (ArrayList<BaseItem>) data.getSerializableExtra("selected_files");
                selectManager.setSelectedItems(selectedList);
                if (bottomHolder != null) {
                    loadDepartments();
                }
            }
        }
    }
}
