package com.cybezo.search.common;

import com.cybezo.model.searchItem.ISearchResult;
import com.cybezo.search.BaseSearchableAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.schedulers.Schedulers;

/**
 * The paging of a search page: fetches the pages of one keyword in the background, one after the
 * other, and puts their hits into the page's list (the first page replaces what was there). A new
 * search drops the answers still coming for the previous one.
 */
public abstract class BaseSearchCore<T> {
    private SearchBaseFragment page;
    private String keyword;
    private int pageNumber;
    private int pageCount;
    private boolean loading;
    private int searchCount;

    /**
     * One page, from 1; called on a background thread.
     */
    protected abstract ISearchResult<T> fetchPage(String keyword, int page) throws IOException;

    /**
     * The page's hits are in the list; count is how many this page brought.
     */
    protected abstract void onPageLoaded(String keyword, int page, int count);

    /**
     * A page is about to be fetched: one after the first (isLoadMore), or with an earlier request
     * still running (isPending).
     */
    protected abstract void setLoadingState(boolean isLoadMore, boolean isPending);

    void attach(SearchBaseFragment page) {
        this.page = page;
    }

    public void searchFirstPage(String keyword) {
        this.keyword = keyword;
        searchCount++;
        loadPage(1);
    }

    public void loadNextPage() {
        if (keyword != null && !loading && pageNumber < pageCount) {
            loadPage(pageNumber + 1);
        }
    }

    private void loadPage(final int number) {
        setLoadingState(number > 1, loading);
        loading = true;
        final int search = searchCount;
        final String searched = keyword;
        Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                try {
                    final ISearchResult<T> result = fetchPage(searched, number);
                    page.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (search == searchCount) {
                                showPage(result, number);
                            }
                        }
                    });
                } catch (final IOException e) {
                    page.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (search == searchCount) {
                                loading = false;
                                page.setLoading(false);
                                page.handleException(e);
                            }
                        }
                    });
                }
            }
        });
    }

    private void showPage(ISearchResult<T> result, int number) {
        loading = false;
        pageNumber = number;
        pageCount = result.getPageCount();
        List<T> items = result.getItems() != null ? result.getItems() : new ArrayList<T>();
        BaseSearchableAdapter adapter = page.getAdapter();
        if (number == 1) {
            adapter.setItems(new ArrayList<Object>(items));
        } else {
            int start = adapter.getDataCount();
            adapter.getItems().addAll(items);
            adapter.notifyItemRangeInserted(start, items.size());
        }
        page.setLoadMoreEnabled(page.isLoadEnabled() && pageNumber < pageCount);
        onPageLoaded(keyword, number, items.size());
    }
}
