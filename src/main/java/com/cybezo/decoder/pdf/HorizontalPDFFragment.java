/*
 * Lays the PDF pages out in a horizontal list and snaps scrolling so that one page settles in view
 * at a time.
 */
package com.cybezo.decoder.pdf;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A PDF of slides: one page at a time, swiped sideways.
 */
public class HorizontalPDFFragment extends PDFDecodeFragment {
    @Override
    protected LinearLayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // The view is the RecyclerView made by PDFDecodeFragment.onCreateView, so the cast holds;
        // the snap helper makes a fling stop on a single page.
        new PagerSnapHelper().attachToRecyclerView((RecyclerView) view);
        super.onViewCreated(view, savedInstanceState);
    }
}
