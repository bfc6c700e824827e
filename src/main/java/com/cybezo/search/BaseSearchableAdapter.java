package com.cybezo.search;

import com.cybezo.difflist.adapter.ListDelegationAdapter;

/**
 * The rows of a search page: the hits of the pages loaded so far.
 */
public class BaseSearchableAdapter extends ListDelegationAdapter<Object> {

    public int getDataCount() {
        return getItems().size();
    }
}
