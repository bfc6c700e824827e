package com.cybezo.folderlist.subscribe;

import com.cybezo.model.item.BaseItem;

/**
 * Hears that an item was subscribed to or unsubscribed from.
 */
public interface ISubscribeView {
    void onSubscribeChanged(BaseItem item, boolean success);
}
