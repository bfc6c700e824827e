package com.cybezo.decoder.listener;

/**
 * Told by a viewer of paged files which page it shows.
 */
public interface OnPreviewStateListener {
    void onPageChanged(int currentPage, int pageCount);
}
