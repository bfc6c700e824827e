package com.cybezo.base.framework.mvvm;

import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;

import java.util.List;

/**
 * The changes from one list of rows to the next, announced to an adapter row by row. Rows are the
 * same when equal, unless a subclass says otherwise.
 */
public class AdapterDiff extends DiffUtil.Callback {
    private final List oldList;
    private final List newList;

    public AdapterDiff(List oldList, List newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    public boolean areItemsTheSame(Object oldItem, Object newItem) {
        return oldItem == null ? newItem == null : oldItem.equals(newItem);
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return areItemsTheSame(oldList.get(oldItemPosition), newList.get(newItemPosition));
    }

    /**
     * Only the same object has the same contents: a row given as a new object is bound again.
     */
    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return oldList.get(oldItemPosition) == newList.get(newItemPosition);
    }

    public void dispatchUpdatesTo(RecyclerView.Adapter adapter) {
        DiffUtil.calculateDiff(this).dispatchUpdatesTo(adapter);
    }
}
