/*
 * Each item gets the four offsets passed to the constructor, copied into the outRect that
 * RecyclerView passes in.
 */
package com.cybezo.widget.view;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The same space around every item, in pixels.
 */
public class FixedRectDecoration extends RecyclerView.ItemDecoration {
    private final Rect rect;

    public FixedRectDecoration(int left, int top, int right, int bottom) {
        rect = new Rect(left, top, right, bottom);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // The offsets of neighbors add up: a bottom of 8 and a top of 8 leave 16 px between two
        // rows.
        outRect.set(rect);
    }
}
