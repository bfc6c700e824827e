/*
 * Holds one search page's keywords and items, with a page number and count that start at 1, so a
 * result whose setters are never called reads as page 1 of 1.
 */
package com.cybezo.model.searchItem;

import java.util.List;

/**
 * A search result that is a single page unless told otherwise.
 */
public class SimpleSearchResult<T> implements ISearchResult<T> {
    private final String keywords;
    private final List<T> items;
    private int pageNumber = 1;
    private int pageCount = 1;

    public SimpleSearchResult(String keywords, List<T> items) {
        this.keywords = keywords;
        // The list is kept as passed, so later changes to it show through getItems.
        this.items = items;
    }

    @Override
    public String getKeywords() {
        return keywords;
    }

    @Override
    public List<T> getItems() {
        return items;
    }

    @Override
    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    @Override
    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }
}
