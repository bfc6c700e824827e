package com.cybezo.base.tab;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.cybezo.widget.tablayout.CustomTabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tabs of a CustomTabLayout, each showing its page in the container: the selected tab's page is
 * shown, the others are hidden and keep their state. A page is made when its tab is first
 * selected, or with the tabs when its tab asks so, and carries the tab's tag. Pages in a tab
 * (TabPageInterface) hear when their tab is selected or left. The static forms act on the tabs a
 * page is shown in, those of its parent page or activity (TabManageInterface).
 */
public class TabLayoutManager implements CustomTabLayout.OnTabSelectedListener {
    private final Activity activity;
    private final CustomTabLayout tabLayout;
    private final int containerId;
    final List<TabInfo> tabs = new ArrayList<>();
    private final Map<String, CustomTabLayout.Tab> tabViews = new HashMap<>();
    private FragmentManager fragmentManager;
    private TabInfo currentTab;
    private CustomTabLayout.OnTabSelectedListener onTabSelectedListener;

    public TabLayoutManager(Activity activity, CustomTabLayout tabLayout, int containerId) {
        this.activity = activity;
        this.tabLayout = tabLayout;
        this.containerId = containerId;
        tabLayout.setOnTabSelectedListener(this);
    }

    public void setOnTabSelectedListener(CustomTabLayout.OnTabSelectedListener onTabSelectedListener) {
        this.onTabSelectedListener = onTabSelectedListener;
    }

    public void addTab(String title, String tag, Class<? extends Fragment> pageClass, Bundle arguments) {
        addTab(title, tag, pageClass, arguments, false);
    }

    /**
     * made: the tab's page is made with the tabs, hidden, before its tab is first selected, so that
     * it can take the host's menu rows before then.
     */
    public void addTab(String title, String tag, Class<? extends Fragment> pageClass, Bundle arguments, boolean made) {
        tabs.add(new TabInfo(title, tag, pageClass, arguments, made));
        tabViews.put(tag, tabLayout.addTab(title, tag));
    }

    /**
     * The tabs are complete: their pages go into the container through this fragment manager,
     * starting with the page of the given tab.
     */
    public void commitTabs(FragmentManager fragmentManager, String selectedTag) {
        this.fragmentManager = fragmentManager;
        if (currentTab != null && currentTab.tag.equals(selectedTag)) {
            showPage(null, currentTab);
        } else {
            selectTab(selectedTag);
        }
        for (TabInfo tab : tabs) {
            if (tab.made && getFragment(tab.tag) == null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.hide(addPage(transaction, tab)).commitNowAllowingStateLoss();
            }
        }
    }

    public void selectTab(String tag) {
        tabLayout.selectTab(tag);
    }

    public TabInfo getCurrentTab() {
        return currentTab;
    }

    /**
     * The page of this tab, or null while its tab has not been selected yet.
     */
    public Fragment getFragment(String tag) {
        return fragmentManager == null ? null : fragmentManager.findFragmentByTag(tag);
    }

    /**
     * The pages of the tabs, in tab order; null for a tab not selected yet.
     */
    public List<Fragment> getFragments() {
        List<Fragment> fragments = new ArrayList<>();
        for (TabInfo tab : tabs) {
            fragments.add(getFragment(tab.tag));
        }
        return fragments;
    }

    @Override
    public void onTabSelected(CustomTabLayout.Tab tab) {
        TabInfo previous = currentTab;
        for (TabInfo info : tabs) {
            if (info.tag.equals(tab.getTag())) {
                currentTab = info;
            }
        }
        if (fragmentManager != null) {
            showPage(previous, currentTab);
        }
        if (onTabSelectedListener != null) {
            onTabSelectedListener.onTabSelected(tab);
        }
    }

    private void showPage(TabInfo previous, TabInfo tab) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment previousPage = previous == null ? null : getFragment(previous.tag);
        for (TabInfo other : tabs) {
            Fragment otherPage = other == tab ? null : getFragment(other.tag);
            if (otherPage != null) {
                transaction.hide(otherPage);
            }
        }
        Fragment page = getFragment(tab.tag);
        if (page == null) {
            page = addPage(transaction, tab);
        } else {
            transaction.show(page);
        }
        transaction.commitNowAllowingStateLoss();
        if (previousPage instanceof TabPageInterface) {
            ((TabPageInterface) previousPage).setTabSelected(false);
        }
        if (page instanceof TabPageInterface) {
            ((TabPageInterface) page).setTabSelected(true);
        }
    }

    private Fragment addPage(FragmentTransaction transaction, TabInfo tab) {
        Fragment page = Fragment.instantiate(activity, tab.pageClass.getName(), tab.arguments);
        transaction.add(containerId, page, tab.tag);
        return page;
    }

    @Override
    public void onTabUnselected(CustomTabLayout.Tab tab) {
        if (onTabSelectedListener != null) {
            onTabSelectedListener.onTabUnselected(tab);
        }
    }

    @Override
    public void onTabReselected(CustomTabLayout.Tab tab) {
        if (onTabSelectedListener != null) {
            onTabSelectedListener.onTabReselected(tab);
        }
    }

    private static TabLayoutManager of(Fragment page) {
        Object host = page.getParentFragment() != null ? page.getParentFragment() : page.getActivity();
        return host instanceof TabManageInterface ? ((TabManageInterface) host).getTabLayoutManager() : null;
    }

    /**
     * Whether the page is the one of the selected tab.
     */
    public static boolean isTabSelected(Fragment page) {
        TabLayoutManager manager = of(page);
        return manager != null && manager.currentTab != null && manager.currentTab.tag.equals(page.getTag());
    }

    /**
     * Selects the page's own tab; leaving it is up to the other tabs.
     */
    public static void setTabSelected(Fragment page, boolean selected) {
        if (selected && !isTabSelected(page) && of(page) != null) {
            of(page).selectTab(page.getTag());
        }
    }

    /**
     * Selects another tab of the tabs the page is shown in.
     */
    public static void selectTab(Fragment page, String tag) {
        TabLayoutManager manager = of(page);
        if (manager != null) {
            manager.selectTab(tag);
        }
    }

    public static void hideTab(Fragment page, String tag) {
        TabLayoutManager manager = of(page);
        if (manager != null && manager.tabViews.containsKey(tag)) {
            manager.tabViews.get(tag).setVisible(false);
        }
    }

    /**
     * Shows the page's tab title anew (TabPageInterface.getTabTitle), and selects its tab too if
     * asked.
     */
    public static void refreshTab(Fragment page, boolean select) {
        TabLayoutManager manager = of(page);
        if (manager == null) {
            return;
        }
        CustomTabLayout.Tab tab = manager.tabViews.get(page.getTag());
        if (tab != null && page instanceof TabPageInterface) {
            tab.setText(((TabPageInterface) page).getTabTitle());
        }
        setTabSelected(page, select);
    }
}
