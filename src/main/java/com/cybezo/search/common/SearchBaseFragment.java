/*
 * Builds a paged list of search hits on a shared layout and hands the paging to a search core that
 * the subclass supplies. createContentView wires the RecyclerView to an adapter that the subclass
 * fills through setupAdapter, sets the no-result page, turns pull-to-refresh off and routes
 * load-more to searchCore.loadNextPage. The core is created and attached last, after every view
 * exists. It then works through getAdapter, setEmptyState, setLoading and setLoadMoreEnabled, each
 * of which uses a view built there.
 */
package com.cybezo.search.common;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.cybezo.base.common.Blankpage;
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.search.BaseSearchableAdapter;
import com.cybezo.widget.view.CustomRefreshLayout;
import com.cybezo.widget.view.PageContainer;
import com.cybezo.zjut.R;

/**
 * A tab of a search screen: the list of the hits, which its search core fills page by page; the
 * next page loads when the list is scrolled to its end, if the page allows it.
 */
public abstract class SearchBaseFragment extends BaseFragment {
    /**
     * Null until the end of createContentView, so a search started before the view exists would
     * find no core.
     */
    protected BaseSearchCore searchCore;
    private BaseSearchableAdapter adapter;
    private PageContainer pageContainer;
    private CustomRefreshLayout refreshLayout;

    /**
     * Adds the delegates of the hits.
     */
    protected abstract void setupAdapter(@NonNull BaseSearchableAdapter adapter);

    protected abstract BaseSearchCore createSearchCore();

    /**
     * Whether the search has further pages to load.
     */
    protected abstract boolean isLoadEnabled();

    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        // Inflated without a parent, so the root takes no layout params from a container.
        View view = inflater.inflate(R.layout.common_recyclerview_loading_layout_v2, null);
        pageContainer = (PageContainer) view.findViewById(R.id.page_content);
        refreshLayout = (CustomRefreshLayout) view.findViewById(R.id.refresh_layout);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.addItemDecoration(new ListDividerItemDecoration(getContext()));
        adapter = new BaseSearchableAdapter();
        // Delegates are registered before setAdapter, so the list never asks the adapter for a
        // view type it cannot build.
        setupAdapter(adapter);
        list.setAdapter(adapter);
        pageContainer.setEmptyPage(Blankpage.create(getContext(), R.drawable.vector_blank_no_result, getString(R.string.search_no_result)));
        // Pull-to-refresh stays off for good; load-more starts off and is switched only through
        // setLoadMoreEnabled.
        refreshLayout.setEnabled(false);
        refreshLayout.setLoadEnable(false);
        refreshLayout.setOnLoadListener(new CustomRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // The layout's loading indicator is ended at once, before the core is asked for
                // the next page.
                refreshLayout.finishLoading();
                searchCore.loadNextPage();
            }
        });
        // The core comes after the views because, once attached to this fragment, its callbacks go
        // to the setters below, which touch pageContainer and refreshLayout.
        searchCore = createSearchCore();
        searchCore.attach(this);
        return view;
    }

    public BaseSearchableAdapter getAdapter() {
        return adapter;
    }

    public void setEmptyState(boolean empty) {
        pageContainer.setIsEmpty(empty);
    }

    public void setLoading(boolean loading) {
        pageContainer.setIsLoading(loading);
    }

    /**
     * Package-private, so only classes of this package, such as the search core, can switch
     * load-more.
     */
    void setLoadMoreEnabled(boolean enabled) {
        refreshLayout.setLoadEnable(enabled);
    }
}
