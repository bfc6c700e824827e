/*
 * Hosts the collaborator search as the single tab of a search table, hides the tab strip, passes
 * its own arguments on to FolderCollaberSearchFragment, and supplies the hint text and tag.
 */
package com.cybezo.folderlist.folderpage.folderdetail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.cybezo.search.BaseSearchTableFragment;
import com.cybezo.zjut.R;

/**
 * 搜索共享用户；
 */

public class FolderCollaberSearchTabFragment extends BaseSearchTableFragment {


    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        View rootView = super.createContentView(inflater, savedInstanceState);
        // With only one tab, the tab strip is hidden once the base layout exists.
        setTabLayoutVisible(false);
        return rootView;
    }

    @Override
    protected void initTabs() {
        // Passing getArguments lets the child read "ItemInfo" and "collaber_current".
        addTab("collaber_search", "collaber_search", FolderCollaberSearchFragment.class, getArguments(), false);
    }

    @Override
    protected String getSearchHint() {
        return getString(R.string.search_members);
    }

    @Override
    protected String getFragmentTag() {
        return FolderCollaberSearchTabFragment.class.getSimpleName();
    }


}
