package com.cybezo.decoder.pdf;

import android.support.v7.widget.LinearLayoutManager;

/**
 * A PDF whose pages follow each other downwards.
 */
public class VerticalPDFFragment extends PDFDecodeFragment {
    @Override
    protected LinearLayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
    }
}
