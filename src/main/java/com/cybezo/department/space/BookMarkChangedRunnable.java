/*
 * Refreshes the one list row that shows a bookmark whose state changed; the fragment posts it to
 * the UI thread from onBookMarkChanged.
 */
package com.cybezo.department.space;

import com.cybezo.model.bookmark.IBookMarkBean;

import java.io.Serializable;
import java.util.List;

class BookMarkChangedRunnable implements Runnable {
    final DepartmentSpaceFolderListFragment fragment;
    final IBookMarkBean bean;

    BookMarkChangedRunnable(DepartmentSpaceFolderListFragment fragment, IBookMarkBean bean) {
        this.fragment = fragment;
        this.bean = bean;
    }

    @Override
    public void run() {
        List items = this.fragment.adapter.getDataList();
        if (this.bean instanceof Serializable) {
            // indexOf relies on the bean's equals against the adapter's data. A miss gives -1, and
            // only an index above zero triggers notifyItemChanged.
            int position = items.indexOf(this.bean);
            if (position > 0) {
                this.fragment.adapter.notifyItemChanged(position);
            }
        }
    }
}
