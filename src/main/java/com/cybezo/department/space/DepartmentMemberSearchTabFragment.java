/*
 * Hosts the department member search as a single-tab search page. initTabs adds only one tab, so
 * createContentView hides the tab strip. The tab is a DepartmentMemberSearchFragment that receives
 * this fragment's own arguments, so the "department" entry passed here is what the search fragment
 * reads.
 */
package com.cybezo.department.space;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.cybezo.search.BaseSearchTableFragment;
import com.cybezo.zjut.R;

public class DepartmentMemberSearchTabFragment extends BaseSearchTableFragment {

    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        View view = super.createContentView(inflater, savedInstanceState);
        setTabLayoutVisible(false);
        return view;
    }

    @Override
    protected void initTabs() {
        addTab(getString(R.string.department_member),
                "department_member_search",
                DepartmentMemberSearchFragment.class, getArguments(), false);
    }

    @Override
    protected String getFragmentTag() {
        return DepartmentMemberSearchTabFragment.class.getSimpleName();
    }

    @Override
    protected String getSearchHint() {
        return getString(R.string.search_members);
    }
}
