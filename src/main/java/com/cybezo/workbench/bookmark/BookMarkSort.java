/*
 * Orders bookmarks with the base Sort's time comparison in descending order, keeping pinned and
 * unpinned items in separate groups. getTime feeds the base Sort each item's pin time when pinned
 * and its creation time otherwise. Equal times fall back to comparing ids.
 */
package com.cybezo.workbench.bookmark;

import com.cybezo.model.bookmark.BookMarkItem;
import com.cybezo.model.sort.Sort;

public class BookMarkSort extends Sort {

    public BookMarkSort() {
        super(Type.time, Order.desc);
    }

    @Override
    protected long getTime(Object o) {
        return getSortTime((BookMarkItem) o);
    }

    public int compareBookMarks(BookMarkItem lhs, BookMarkItem rhs) {
        if (lhs.isTop() && rhs.isTop()) {
            int result = super.compare(lhs, rhs);
            // On a time tie, the larger id wins the same direction as time. Example: ids 5 and 3
            // in descending order give -1 for lhs 5, so 5 comes first.
            if (result != 0) {
                return result;
            }
            int sortResult = lhs.getId() > rhs.getId() ? 1 : -1;
            return sortResult * (Order.asc.equals(order) ? 1 : -1);
        } else if (!lhs.isTop() && !rhs.isTop()) {
            int result = super.compare(lhs, rhs);
            if (result != 0) {
                return result;
            }
            int sortResult = lhs.getId() > rhs.getId() ? 1 : -1;
            return sortResult * (Order.asc.equals(order) ? 1 : -1);
        } else {
            // only one of the two is pinned
            int sortResult = lhs.isTop() ? 1 : -1;
            // With the descending order set in the constructor, a pinned lhs yields -1, so pinned
            // items sort before unpinned ones.
            return sortResult * (Order.asc.equals(order) ? 1 : -1);
        }
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareBookMarks((BookMarkItem) lhs, (BookMarkItem) rhs);
    }

    protected long getSortTime(BookMarkItem bookMarkItem) {
        // The pin value is the epoch second set by BookMarkPresenter.toggleTop.
        return bookMarkItem.isTop() ? bookMarkItem.getTop() : bookMarkItem.getCreated_at();
    }

}
