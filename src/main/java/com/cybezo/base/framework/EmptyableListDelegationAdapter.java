package com.cybezo.base.framework;

import com.cybezo.difflist.adapter.ListDelegationAdapter;
import com.cybezo.model.item.BaseItem;

/**
 * Delegation adapter that tells its PageContainer whether to show the blank page. Pages whose
 * list always holds fixed rows (a search entry, a title) override isEmpty to count only the
 * content rows.
 */
public class EmptyableListDelegationAdapter<T> extends ListDelegationAdapter<T> {

    public boolean isEmpty() {
        return getItems().isEmpty();
    }

    public void addItem(T item) {
        getItems().add(item);
        notifyItemInserted(getItems().size() - 1);
    }

    /**
     * Replaces the equal item in place; an item just created (newInsert) that is not in the list
     * yet is added, any other is ignored.
     */
    public void updateItem(T item) {
        int index = getItems().indexOf(item);
        if (index >= 0) {
            getItems().set(index, item);
            notifyItemChanged(index);
        } else if (item instanceof BaseItem && ((BaseItem) item).isNewInsert()) {
            addItem(item);
        }
    }

    public void removeItem(T item) {
        int index = getItems().indexOf(item);
        if (index >= 0) {
            getItems().remove(index);
            notifyItemRemoved(index);
        }
    }
}
