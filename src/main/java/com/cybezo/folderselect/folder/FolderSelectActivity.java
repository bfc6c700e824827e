/*
 * Lets the user pick one destination folder and returns it to the caller as an activity result.
 * onCreate reads the CREATE_FOLDER_MODE flag from the launching Intent, and onContentAreaReady
 * adds a bottom bar with a new-folder button and a select button. onLocationChanged then enables
 * those buttons from the permissions of the current location. onSelectionListsLoaded builds the
 * SelectManager, the select button feeds the current page's SpaceLocation into it, and its change
 * listener returns that location through finishWithLocation. The select button depends on
 * onSelectionListsLoaded having run first, because selectManager is null until then.
 */
package com.cybezo.folderselect.folder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.base.anim.CybezoAnimationUtils;
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.base.framework.select.SelectChangedListener;
import com.cybezo.base.framework.select.SelectManager;
import com.cybezo.folderlist.PermissionsManager;
import com.cybezo.folderselect.BaseFolderSelectActivity;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.permission.Permissions;
import com.cybezo.model.permission.SpacePermission;
import com.cybezo.zjut.R;

import java.util.ArrayList;
import java.util.List;

public class FolderSelectActivity extends BaseFolderSelectActivity {
    private TextView newFolderButton;
    private TextView selectButton;

    /**
     * Set once in onCreate. When true, the select button follows the create-folder permission
     * instead of the create-file or upload permission.
     */
    private boolean createFolderMode;

    SelectManager<SpaceLocation> selectManager;

    @Override
    protected void onContentAreaReady(ViewGroup contentLayout) {
        LayoutInflater.from(this).inflate(R.layout.bottom_layout_select, contentLayout);
        newFolderButton = (TextView) findViewById(R.id.operator_newFolder);
        newFolderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast expects the top fragment to implement FolderSelecterPageInterface, and
                // the null check only covers an empty fragment stack.
                FolderSelecterPageInterface folderSelecter = ((FolderSelecterPageInterface) getFragmentStackManager().getCurrentFragment());
                if (folderSelecter == null) return;
                folderSelecter.setCreateFolderMode(false);
            }
        });
        selectButton = (TextView) findViewById(R.id.operator_select);
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseFragment page = getFragmentStackManager().getCurrentFragment();
                // Pages that are not folder-picker pages are ignored, so a tap then selects
                // nothing.
                if (page != null && page instanceof FolderSelecterPageInterface) {
                    SpaceLocation spaceLocation = ((FolderSelecterPageInterface) page).getSpaceLocation();
                    selectManager.select(spaceLocation, true);
                }
            }
        });

    }

    @Override
    protected void onLocationChanged(SpaceLocation spaceLocation, SpacePermission[] spacePermissions, Permissions[] folderPermissions) {
        boolean newFolder = false;
        boolean select = false;
        // Space permissions win, and folder permissions are read only when no space permissions
        // were given. With neither, both buttons stay disabled. Example: with createFolderMode
        // true and space permissions that allow folder creation but not file creation, newFolder
        // is true and select copies it, so both buttons are enabled.
        if (spacePermissions != null) {
            newFolder = PermissionsManager.canCreateFolder(spacePermissions);
            select = !createFolderMode ? PermissionsManager.canCreateFile(spacePermissions) : newFolder;
        } else if (folderPermissions != null) {
            newFolder = PermissionsManager.canUpload(folderPermissions);
            select = !createFolderMode ? PermissionsManager.canUpload(folderPermissions) : newFolder;
        }
        newFolderButton.setEnabled(newFolder);
        selectButton.setEnabled(select);
    }

    @Override
    protected void onSelectionListsLoaded(ArrayList<BaseItem> originSelected, ArrayList<BaseItem> currentSelectedItem) {
        this.selectManager = new SelectManager<>();
        selectManager.setSelectChangedListener(new SelectChangedListener() {
            @Override
            public void onSelectChanged() {
                // When isBottomBarEnabled() reports true, a selection change is ignored here.
                // Otherwise the first selected location ends the activity at once.
                if (isBottomBarEnabled()) return;
                List<SpaceLocation> selected = selectManager.getSelectedItems(true);
                if (null != selected && !selected.isEmpty()) {
                    finishWithLocation(selected.get(0));
                }
            }
        });
    }

    /**
     * Folders can be selected and files cannot, and canSelect puts no further limit on any item.
     */
    @Override
    public boolean canSelectFiles() {
        return false;
    }

    @Override
    public boolean canSelectFolders() {
        return true;
    }

    @Override
    public boolean canSelect(BaseItem item) {
        return true;
    }

    @Override
    public boolean canSelectMultiple() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.createFolderMode = getIntent().getBooleanExtra("CREATE_FOLDER_MODE", false);
    }

    /**
     * Puts the location under the spaceLocation extra with RESULT_OK, finishes, and replaces the
     * exit animation. It always returns true.
     */
    public boolean finishWithLocation(SpaceLocation select) {
        Intent intent = new Intent();
        intent.putExtra("spaceLocation", select);
        setResult(Activity.RESULT_OK, intent);
        finish();
        CybezoAnimationUtils.overrideExitAnimation(this);
        return true;
    }

    @Override
    public SelectManager getSelectManager() {
        return selectManager;
    }
}
