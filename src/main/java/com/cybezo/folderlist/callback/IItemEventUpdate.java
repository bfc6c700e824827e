package com.cybezo.folderlist.callback;

import com.cybezo.model.item.BaseItem;

/**
 * What a page hears when an action changed its items: items made, changed or taken away.
 */
public interface IItemEventUpdate {

    default void onItemsAdded(BaseItem... items) {
    }

    void onItemsUpdated(BaseItem... items);

    void onItemsRemoved(BaseItem... items);
}
