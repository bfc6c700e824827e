package com.cybezo.difflist.stickyheader;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

import com.cybezo.difflist.stickyheader.exposed.StickyHeaderHandler;

/**
 * Vertical list layout for the adapters of the sticky-header lists.
 */
public class StickyLayoutManager extends LinearLayoutManager {

    public StickyLayoutManager(Context context, StickyHeaderHandler headerHandler) {
        super(context);
    }
}
