package com.cybezo.folderselect;

import com.cybezo.model.item.BaseItem;

/**
 * Told when the delete button of a row is tapped, with the row's position and item.
 */
public interface OnItemDeleteButtonClickListener {
    void onDeleteButtonClick(int position, BaseItem item);
}
