package com.cybezo.base.common.swipedelegate;

import android.view.View;

/**
 * A row's swipe button was tapped: the button, its text, the row's item and the row's position.
 */
public interface OnSwipeMenuClickListener<T> {
    void onSwipeMenuClick(View view, String title, T item, int position);
}
