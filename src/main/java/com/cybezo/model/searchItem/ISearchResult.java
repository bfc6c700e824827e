package com.cybezo.model.searchItem;

import java.util.List;

/**
 * One page of the results of a search for keywords.
 */
public interface ISearchResult<T> {

    String getKeywords();

    List<T> getItems();

    int getPageNumber();

    int getPageCount();
}
