/*
 * Base of a search screen: a search box over tabs, one page fragment per tab. createContentView
 * builds the box and the tab manager, then has the subclass add its tabs through addTab. addTab
 * also picks the tab to show first, and commitTabs then commits them. Both the IME search action
 * and switching tabs go through searchPage. searchPage hands the trimmed keyword to that tab's
 * page if it implements ISearchPageInterface.
 */
package com.cybezo.search;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.cybezo.base.framework.BaseFragment;
import com.cybezo.base.tab.TabLayoutManager;
import com.cybezo.base.tab.TabManageInterface;
import com.cybezo.widget.tablayout.CustomTabLayout;
import com.cybezo.zjut.R;

/**
 * A search screen: a search box over tabs, each tab a page that searches in its own scope
 * (ISearchPageInterface). The keywords go to the shown tab's page when the user searches, and to
 * a tab's page when the user turns to it. Cancel leaves the screen.
 */
public abstract class BaseSearchTableFragment extends BaseFragment implements TabManageInterface, CustomTabLayout.OnTabSelectedListener {
    /**
     * Created in createContentView before initTabs, since addTab uses it.
     */
    private TabLayoutManager tabLayoutManager;
    private View tabLayout;
    private EditText searchEdit;
    /**
     * Tag of the tab to show first: the first added, unless a later one is added as selected.
     */
    private String selectedTag;

    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_table, null);
        searchEdit = (EditText) view.findViewById(R.id.search_edit);
        searchEdit.setHint(getSearchHint());
        // Only the search action is consumed; other actions return false and keep their default
        // handling.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Searches the tab shown at that moment.
                    searchPage(tabLayoutManager.getCurrentTab().tag);
                    return true;
                }
                return false;
            }
        });
        view.findViewById(R.id.search_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel finishes the whole host activity, not only this fragment.
                getActivity().finish();
            }
        });
        tabLayout = view.findViewById(R.id.tab_layout);
        tabLayoutManager = new TabLayoutManager(getActivity(), (CustomTabLayout) tabLayout, R.id.tab_container);
        tabLayoutManager.setOnTabSelectedListener(this);
        // Must come after the manager is built and before commitTabs, so selectedTag is final when
        // committed.
        initTabs();
        tabLayoutManager.commitTabs(getChildFragmentManager(), selectedTag);
        return view;
    }

    /**
     * Adds the tabs; the one added as selected (else the first) is shown first.
     */
    protected abstract void initTabs();

    protected abstract String getSearchHint();

    /**
     * Also serves as the fragment's unique tag.
     */
    protected abstract String getFragmentTag();

    @NonNull
    @Override
    public String getUniqueTag() {
        return getFragmentTag();
    }

    protected void addTab(String title, String tag, Class<? extends Fragment> pageClass, Bundle arguments) {
        addTab(title, tag, pageClass, arguments, false);
    }

    protected void addTab(String title, String tag, Class<? extends Fragment> pageClass, Bundle arguments, boolean selected) {
        tabLayoutManager.addTab(title, tag, pageClass, arguments);
        // For example, adding A, then B as selected, then C leaves B first; with two selected, the
        // later one wins.
        if (selected || selectedTag == null) {
            selectedTag = tag;
        }
    }

    /**
     * Usable only after createContentView has set tabLayout.
     */
    protected void setTabLayoutVisible(boolean visible) {
        tabLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void searchPage(String tag) {
        // A keyword of only spaces trims to empty, and then no page is searched.
        String keyword = searchEdit.getText().toString().trim();
        Fragment page = tabLayoutManager.getFragment(tag);
        // A page that is not yet created (null) or does not search fails this check and is
        // skipped.
        if (!keyword.isEmpty() && page instanceof ISearchPageInterface) {
            ((ISearchPageInterface) page).search(keyword);
        }
    }

    @Override
    public TabLayoutManager getTabLayoutManager() {
        return tabLayoutManager;
    }

    @Override
    public void onTabSelected(CustomTabLayout.Tab tab) {
        // The tab's tag is read as the page tag, so turning to a tab searches it with the keywords
        // already typed.
        searchPage((String) tab.getTag());
    }

    @Override
    public void onTabUnselected(CustomTabLayout.Tab tab) {
    }

    /**
     * Reselecting a tab does not search again.
     */
    @Override
    public void onTabReselected(CustomTabLayout.Tab tab) {
    }
}
