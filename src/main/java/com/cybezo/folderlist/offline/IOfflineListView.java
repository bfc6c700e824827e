/*
 * Adds to the offline download callbacks a load-finished signal and a method that receives the
 * full offline item list.
 */
package com.cybezo.folderlist.offline;

import com.cybezo.model.transfer.NewOfflineItem;

import java.util.List;

public interface IOfflineListView extends IOfflineEventView {

    void onLoadFinished();

    void showItems(List<NewOfflineItem> itemsList);

}
