package com.cybezo.workbench.bookmark.view;

import com.cybezo.model.bookmark.IBookMarkBean;

/**
 * A page that shows whether its items are bookmarked (quick access).
 */
public interface IBookMarkView {

    /**
     * The server has marked or unmarked the bean; the bean's own flag is already set.
     */
    void onBookMarkChanged(IBookMarkBean bean, boolean isMarked);
}
