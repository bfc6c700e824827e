/*
 * Declares the selection rules a host supplies: which items can be picked, click handling,
 * multiple choice, file and folder kinds, and the bottom bar.
 */
package com.cybezo.folderselect.file;

import android.view.View;

import com.cybezo.model.item.BaseItem;

public interface ItemSelecterManagerInterface {
    boolean canSelect(BaseItem item);

    boolean onItemClick(BaseItem item, View view);

    boolean canSelectMultiple();

    boolean isBottomBarEnabled();

    boolean canSelectFiles();

    boolean canSelectFolders();
}
