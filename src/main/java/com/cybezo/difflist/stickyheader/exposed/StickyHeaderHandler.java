package com.cybezo.difflist.stickyheader.exposed;

/**
 * The adapter of a list laid out by StickyLayoutManager.
 */
public interface StickyHeaderHandler {
}
