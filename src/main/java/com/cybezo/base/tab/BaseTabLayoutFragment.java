/*
 * Builds the tab page's view: it inflates the tab layout, creates a TabLayoutManager over it and
 * the tab container, lets the subclass add tabs through initTabs, then commits them through the
 * child fragment manager with the first tab selected. Tab events reach this fragment through the
 * manager's listener, and its empty callbacks are left for subclasses to override.
 */
package com.cybezo.base.tab;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.cybezo.base.framework.BaseFragment;
import com.cybezo.widget.tablayout.CustomTabLayout;
import com.cybezo.zjut.R;

import java.util.List;

/**
 * A page made of tabs: initTabs adds them, the first one is shown first.
 */
public abstract class BaseTabLayoutFragment extends BaseFragment implements TabManageInterface, CustomTabLayout.OnTabSelectedListener {
    private TabLayoutManager tabLayoutManager;

    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_layout, null);
        // Created before initTabs runs, so that addTab has a manager to delegate to.
        tabLayoutManager = new TabLayoutManager(getActivity(), (CustomTabLayout) view.findViewById(R.id.tab_layout), R.id.tab_container);
        tabLayoutManager.setOnTabSelectedListener(this);
        initTabs();
        if (!tabLayoutManager.tabs.isEmpty()) {
            // The child fragment manager nests the pages under this fragment, the parent page that
            // TabLayoutManager's static helpers look up. With no tabs nothing is committed, and
            // getFragment keeps returning null.
            tabLayoutManager.commitTabs(getChildFragmentManager(), tabLayoutManager.tabs.get(0).tag);
        }
        return view;
    }

    protected abstract void initTabs();

    protected void addTab(String title, String tag, Class<? extends Fragment> pageClass, Bundle arguments) {
        tabLayoutManager.addTab(title, tag, pageClass, arguments);
    }

    public List<Fragment> getTabFragments() {
        return tabLayoutManager.getFragments();
    }

    @Override
    public TabLayoutManager getTabLayoutManager() {
        return tabLayoutManager;
    }

    @Override
    public void onTabSelected(CustomTabLayout.Tab tab) {
    }

    @Override
    public void onTabUnselected(CustomTabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(CustomTabLayout.Tab tab) {
    }
}
