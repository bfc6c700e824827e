package com.cybezo.widget.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

/**
 * A list as tall as all its items, for lists inside a scrolling page.
 */
public class HeightBasedChildRecyclerView extends RecyclerView {

    public HeightBasedChildRecyclerView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
