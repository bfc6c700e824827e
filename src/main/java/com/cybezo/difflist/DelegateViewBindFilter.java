package com.cybezo.difflist;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

/**
 * Runs after a delegate has bound a row, so a page can adjust the row without subclassing the
 * delegate.
 */
public interface DelegateViewBindFilter<T> {
    void bindItemView(T item, int position, @NonNull RecyclerView.ViewHolder holder);
}
