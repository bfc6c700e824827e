package com.cybezo.difflist;

import android.view.View;

/**
 * A row's check box turned on or off.
 */
public interface ItemCheckedChangeListener<T> {
    void onItemCheckedChanged(View view, T item, int position, boolean checked);
}
