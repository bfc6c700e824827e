package com.cybezo.difflist;

import android.view.View;

/**
 * Click on a list row: the clicked view, the row's item and its adapter position.
 */
public interface ItemClickListener<T> {
    void onItemClick(View view, T item, int position);
}
