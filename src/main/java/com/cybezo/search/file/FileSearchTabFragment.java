/*
 * Hosts the file search as tabs: one scoped to the current folder and one over all folders. The
 * folder location arrives as a serializable fragment argument in onCreate. createContentView and
 * initTabs both read it to decide whether the current-folder tab exists and whether the tab bar is
 * shown.
 */
package com.cybezo.search.file;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.search.BaseSearchTableFragment;
import com.cybezo.zjut.R;

public class FileSearchTabFragment extends BaseSearchTableFragment {

    /**
     * The tabs: the folder the search was opened in, and all folders.
     */
    enum TAG {
        /**
         * Constant names double as tab tags through getValue().
         */
        thisFolder, allFolder;

        public String getValue() {
            return name();
        }
    }

    private SpaceLocation spaceLocation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Stays null when there are no arguments, and then only the all-folders tab is
            // created.
            spaceLocation = (SpaceLocation) getArguments().getSerializable("spaceLocation");
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returning false leaves back handling to the caller.
        return false;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        View rootView = super.createContentView(inflater, savedInstanceState);
        // The tab bar is shown only when a current folder exists, the same condition under which
        // initTabs adds the second tab.
        setTabLayoutVisible(hasCurrentFolder());
        return rootView;
    }

    @Override
    protected String getSearchHint() {
        return getString(R.string.search_files);
    }

    @Override
    protected void initTabs() {
        if (null != spaceLocation && spaceLocation.folderItem != null) {
            // The current-folder tab reuses this fragment's own arguments, which carry the
            // location. The all-folders tab gets an empty Bundle.
            addTab(getString(R.string.current_folder), TAG.thisFolder.getValue(), FileSearchFragment.class, getArguments());
        }
        addTab(getString(R.string.menu_all_folder), TAG.allFolder.getValue(), FileSearchFragment.class, new Bundle(), true);
    }

    private boolean hasCurrentFolder() {
        return null != spaceLocation && null != spaceLocation.folderItem;
    }

    @Override
    protected String getFragmentTag() {
        return FileSearchTabFragment.class.toString();
    }
}
