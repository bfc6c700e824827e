/*
 * Callbacks a view implements to hear that an offline download started, failed, finished or was
 * cancelled, each carrying the affected offline item.
 */
package com.cybezo.folderlist.offline;

import com.cybezo.model.transfer.NewOfflineItem;

public interface IOfflineEventView {

    void onDownloadStarted(NewOfflineItem itemDownloadStart);

    void onDownloadFailed(NewOfflineItem itemDownloadFailed, Exception e);

    void onDownloadFinished(NewOfflineItem itemDownloaded);

    void onDownloadCancelled(NewOfflineItem itemFileId);

}
