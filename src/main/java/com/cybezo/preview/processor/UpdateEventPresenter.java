/*
 * Checks whether a previewed file has a newer version on the server and, if so, queues it for
 * offline download as an update. Start, no change, failure and completion are reported to an
 * OnPageItemUpdateListener. updateItem fetches current item info and compares version keys.
 * Download outcomes arrive through offlineListener, which acts only on records flagged as updates.
 * That listener receives events only after registerOfflineListener is called with a tag, and the
 * same tag removes it.
 */
package com.cybezo.preview.processor;

import android.content.Context;
import android.support.annotation.NonNull;

import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.base.framework.eventprocesser.BaseEventPresenter;
import com.cybezo.folderlist.common.ItemOperatorHelper;
import com.cybezo.io.offline.OfflineHelper;
import com.cybezo.io.offline.OfflineListener;
import com.cybezo.io.offline.SimpleOfflineListener;
import com.cybezo.model.coredata.FileFolderService;
import com.cybezo.model.coredata.NewOfflineItemService;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.transfer.NewOfflineItem;
import com.cybezo.model.transfer.NewOfflineRecord;

public class UpdateEventPresenter extends BaseEventPresenter{

    /**
     * Records that are not updates are ignored, so ordinary offline downloads trigger no page
     * callbacks.
     */
    private OfflineListener offlineListener = new SimpleOfflineListener() {
        @Override
        public void onOfflineStarted(NewOfflineRecord record) {
            if (record.isUpdate()) {
                listener.onItemUpdateStart(record.fileItem);
            }
        }

        @Override
        public void onOfflineFailed(NewOfflineRecord record, Exception e) {
            if (record.isUpdate()) {
                listener.onItemUpdateFailed(record.fileItem);
            }
        }

        @Override
        public void onOfflineFinished(NewOfflineRecord record) {
            // The stored item is replaced with the downloaded one before the page is told; true
            // marks that the content changed.
            if (record.isUpdate()) {
                FileFolderService.getInstance().replace(record.fileItem);
                listener.onItemUpdated(record.fileItem, true);
            }
        }
    };

    private Context context;

    OnPageItemUpdateListener listener;

    public UpdateEventPresenter(@NonNull BasePageInterface view, @NonNull OnPageItemUpdateListener listener) {
        super(view);
        this.listener = listener;
        context = view.getContext();
    }

    /**
     * Reports the start at once. It then compares the server's version key with the local offline
     * copy's key if one exists, or else with the previewed item's key. Equal keys report
     * onItemUpdated with false. Different keys queue an offline download with the update flag, and
     * its outcome comes back through offlineListener.
     */
    public void updateItem(final FileItem itemToUpdate, final FileItem oldItem) {
        listener.onItemUpdateStart(itemToUpdate);

        ItemOperatorHelper.getInstance(context).getItemInfo(itemToUpdate.id, new ItemOperatorHelper.OnItemOperatorCallback<FileItem>() {
            @Override
            public void onSuccess(FileItem fileItem) {
                NewOfflineItem offlineItem = NewOfflineItemService.instance().queryByFileId(fileItem.id);
                if ((offlineItem != null && fileItem.getFile_version_key().equals(offlineItem.file_version_key))
                        || (offlineItem == null && itemToUpdate.getFile_version_key().equals(fileItem.getFile_version_key()))) {// 在上次拉取之后服务器没有版本更新
                    listener.onItemUpdated(itemToUpdate, false);
                } else {//更新后的item和正在预览的item有区别
                    try {
                        // A failure to queue is reported as an update failure for the previewed
                        // item.
                        OfflineHelper.instance.addOffline(fileItem, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.onItemUpdateFailed(itemToUpdate);
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                listener.onItemUpdateFailed(itemToUpdate);
            }
        });
    }

    /**
     * The tag keys this listener inside OfflineHelper; unregisterOfflineListener removes it by the
     * same tag.
     */
    public void registerOfflineListener(String tag) {
        OfflineHelper.instance.addListener(tag, offlineListener);
    }

    public void unregisterOfflineListener(String tag) {
        OfflineHelper.instance.removeListener(tag);
    }
}
