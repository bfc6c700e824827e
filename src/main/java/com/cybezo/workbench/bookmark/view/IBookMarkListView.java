package com.cybezo.workbench.bookmark.view;

import com.cybezo.model.bookmark.IBookMarkBean;

/**
 * The quick access list, which also shows the pinned state and the order of its bookmarks.
 */
public interface IBookMarkListView extends IBookMarkView {

    /**
     * The bookmark was pinned (isTop) or unpinned and has its new pin time.
     */
    void updateBookMark(IBookMarkBean bean, boolean isTop);

    /**
     * The bookmark is no longer bookmarked, unless abort: then it stays.
     */
    void onBookMarkRemoved(IBookMarkBean bean, boolean abort);
}
