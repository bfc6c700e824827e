package com.cybezo.base.framework.select;

import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The items chosen on a picking screen, and the items that cannot be chosen there. Its listener
 * hears of every change. The static forms reach the manager of the page's activity, which is a
 * SelectManageInterface.
 */
public class SelectManager<T> {
    private final ArrayList<T> selected = new ArrayList<>();
    private final List<T> unselectable = new ArrayList<>();
    private SelectChangedListener selectChangedListener;

    /**
     * These items cannot be chosen.
     */
    public void addItems(List<T> items) {
        unselectable.addAll(items);
    }

    public boolean isSelectable(T item) {
        return !unselectable.contains(item);
    }

    public boolean isSelected(T item) {
        return selected.contains(item);
    }

    /**
     * The selection becomes these items (none for null).
     */
    public void setSelectedItems(List<T> items) {
        selected.clear();
        if (items != null) {
            selected.addAll(items);
        }
        notifySelectChanged();
    }

    /**
     * The chosen items, in the order chosen: a copy, or the selection itself.
     */
    public ArrayList<T> getSelectedItems(boolean copy) {
        return copy ? new ArrayList<>(selected) : selected;
    }

    public int getSelectedCount() {
        return selected.size();
    }

    public void select(T item, boolean select) {
        setSelected(item, select);
        notifySelectChanged();
    }

    private void setSelected(T item, boolean select) {
        if (!select) {
            selected.remove(item);
        } else if (!selected.contains(item)) {
            selected.add(item);
        }
    }

    public void setSelectChangedListener(SelectChangedListener selectChangedListener) {
        this.selectChangedListener = selectChangedListener;
    }

    private void notifySelectChanged() {
        if (selectChangedListener != null) {
            selectChangedListener.onSelectChanged();
        }
    }

    private static SelectManager of(Fragment page) {
        return ((SelectManageInterface) page.getActivity()).getSelectManager();
    }

    @SuppressWarnings("unchecked")
    public static void setSelected(Fragment page, Object item, boolean select) {
        of(page).select(item, select);
    }

    @SuppressWarnings("unchecked")
    public static void setItemsSelected(Fragment page, Collection<?> items, boolean select) {
        SelectManager manager = of(page);
        for (Object item : items) {
            manager.setSelected(item, select);
        }
        manager.notifySelectChanged();
    }

    @SuppressWarnings("unchecked")
    public static boolean isSelected(Fragment page, Object item) {
        // Screens that only choose a location (copy/move, unzip) have no manager: nothing is selected.
        SelectManager manager = of(page);
        return manager != null && manager.isSelected(item);
    }

    @SuppressWarnings("unchecked")
    public static boolean isSelectable(Fragment page, Object item) {
        return of(page).isSelectable(item);
    }

    public static ArrayList getSelectedItems(Fragment page, boolean copy) {
        return of(page).getSelectedItems(copy);
    }
}
