/*
 * Turns user offline actions (add, cancel, update) into calls on OfflineHelper and
 * NewOfflineItemService, and relays offline progress back to an IOfflineEventView. Menu actions
 * enter through handleOfflineAction, and batch adds enter through addItemsOffline; both funnel
 * into addOffline, which validates an item before queueing it. Cancelling stops the transfer, then
 * deletes the stored record and the saved file on a background task before notifying the view on
 * the UI thread. Progress events arrive through a listener that is active only between
 * observeOffline and unobserveOffline calls made with the same key.
 */
package com.cybezo.folderlist.offline;

import android.content.Context;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.base.dialog.toast.ToastType;
import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.base.framework.eventprocesser.BaseEventPresenter;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.folderlist.PermissionsManager;
import com.cybezo.folderlist.common.ItemOperatorHelper;
import com.cybezo.io.offline.OfflineHelper;
import com.cybezo.io.offline.OfflineListener;
import com.cybezo.io.offline.SimpleOfflineListener;
import com.cybezo.model.coredata.FileFolderService;
import com.cybezo.model.coredata.NewOfflineItemService;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.PreviewType;
import com.cybezo.model.transfer.NewOfflineItem;
import com.cybezo.model.transfer.NewOfflineRecord;
import com.cybezo.net.NetworkException;
import com.cybezo.zjut.R;

import java.util.List;

import lanronia.execute.TaskBuilder;
import lanronia.execute.process.BaseProcessable;
import lanronia.execute.process.ProcessParam;

public class OfflineEventPresenter extends BaseEventPresenter {

    IOfflineEventView view;

    public OfflineEventPresenter(@NonNull BasePageInterface bpi, IOfflineEventView view) {
        super(bpi);
        this.view = view;
    }

    private void stopOfflineDownload(FileItem item) {
        OfflineHelper.instance.stopOffline(item);
    }

    public void cancelOffline(final FileItem item) {
        // The transfer is stopped first. The record is then read on the calling thread, so the
        // background task and the later callback both see the state from before the deletion.
        stopOfflineDownload(item);
        final NewOfflineItem offlineItem = NewOfflineItemService.instance().queryByFileId(item.getItemId());
        TaskBuilder.getInstance().execute(new BaseProcessable<Boolean>() {
            @Override
            protected Boolean processInBackground(ProcessParam param) {
                // When no record exists, nothing is deleted, but the view is still notified with a
                // null item.
                if (offlineItem != null) {
                    NewOfflineItemService.instance().deleteByFileid(item.getItemId());
                    // The saved file is removed only when a path was recorded.
                    if (!TextUtils.isEmpty(offlineItem.fileSaveIn)) {
                        SystemHelper.deleteFile(offlineItem.fileSaveIn);
                    }
                }
                return true;
            }

            @Override
            protected void onProcessed(ProcessParam param, @NonNull Boolean result) {
                if (result == null) {
                    throw new NullPointerException("result");
                }
                pageInterface.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.onDownloadCancelled(offlineItem);
                    }
                });
            }
        });
    }

    /**
     * Converts each OfflineHelper record event into a NewOfflineItem and forwards it to the view.
     * onOfflineStarted skips the call when no view is attached.
     */
    private OfflineListener listener = new SimpleOfflineListener() {

        @Override
        public void onOfflineStarted(NewOfflineRecord downloadRecord) {
            if (view != null) {
                view.onDownloadStarted(NewOfflineItem.create(downloadRecord));
            }
        }

        @Override
        public void onOfflineFailed(NewOfflineRecord record, Exception e) {
            view.onDownloadFailed(NewOfflineItem.create(record), e);
        }

        @Override
        public void onOfflineFinished(NewOfflineRecord record) {
            view.onDownloadFinished(NewOfflineItem.create(record));
            // For update downloads, the record's file item is also written back through
            // FileFolderService.replace.
            if (record.isUpdate()) {
                FileFolderService.getInstance().replace(record.fileItem);
            }
        }

        @Override
        public void onOfflineCancelled(NewOfflineRecord record) {
            view.onDownloadCancelled(NewOfflineItem.create(record));
        }
    };

    /**
     * 添加到离线目录
     */
    @MainThread
    public void addOffline(FileItem item, boolean isUpdate) {
        // Files whose preview category is "other" are rejected before any queue check.
        if (item.getPreview_category().equals(PreviewType.Category.other.name())) {
            getPageInterface().getActivityContext().showToast(getString(R.string.unsupported_preview_type), ToastType.info);
            return;
        }
        final Context context = getContext();
        // A file whose offline task is pending or running is not queued twice.
        if (OfflineHelper.instance.isSyncPending(item) || OfflineHelper.instance.isSyncing(item)) {//该文件离线任务正在执行中
            MessageToast.show(context, context.getString(R.string.file_offline_going_and_wait));
            return;
        }
        //上次是否加入离线
        boolean isLastOffline = NewOfflineItemService.instance().isItemOffline(item.id);
        if (isUpdate) {
            OfflineHelper.instance.addOffline(item, true);
        } else {
            OfflineHelper.instance.addOffline(item);
        }
        // The "added" toast appears only on a first-time, non-update add.
        if (!isLastOffline && !isUpdate) {//上次没加离线
            MessageToast.show(context, context.getString(R.string.has_add_to_offline_list));
        }
    }

    /**
     * 离线操作逻辑
     *
     * @param baseItem 当前右键菜单对象
     */
    public boolean handleOfflineAction(BaseItem baseItem, String actionName) {
        // Matches actionName against localized menu labels. It returns true for any recognized
        // label, even when the item is not a FileItem and nothing is done, and false otherwise.
        if (getString(R.string.downloaded_files_tolocal).equals(actionName)) {
            if (baseItem instanceof FileItem) {
                // Queues a fresh FileItem filled from baseItem through update, not baseItem
                // itself.
                FileItem fileItem = new FileItem();
                fileItem.update(baseItem);
                addOffline(fileItem, false);
            }
        } else if (getString(R.string.cancel_offline).equals(actionName)) {
            if (baseItem instanceof FileItem) {
                cancelOffline((FileItem) baseItem);
            }
        } else if (getString(R.string.update).equals(actionName)) {
            if (baseItem instanceof FileItem) {
                updateOffline((FileItem) baseItem);
            }
        } else {
            return false;
        }
        return true;
    }

    public boolean handleOfflineError(Exception e) {
        // Only a NetworkException of type too_large is handled here, with a toast. Every other
        // error returns false so the caller can handle it.
        if (e instanceof NetworkException) {
            NetworkException networkException = (NetworkException) e;
            if (NetworkException.NetExcep.too_large.equals(networkException.getExceptionType())) {
                getPageInterface().getActivityContext().showToast(getString(R.string.too_large_to_offline), ToastType.info);
                return true;
            }
        }
        return false;
    }

    /**
     * 添加离线的列表
     */
    public boolean addItemsOffline(List<BaseItem> list) {
        boolean isHaveFolder = false;  //是否是文件夹
        Context context = getContext();
        // The first pass collects every id for the already-offline query and notes whether a
        // folder is present.
        Long[] id_arrays = new Long[list.size()];
        for (int index = 0; index < list.size(); index++) {
            BaseItem item = list.get(index);
            if (item.isFolder()) {
                isHaveFolder = true;
            }
            id_arrays[index] = item.getItemId();
        }
        // Checks run in this order and stop at the first failure, showing one toast: unsupported
        // preview type, folder present, preview permission on all files, per-item preview
        // permission, already offline. For example, with [file A (category pdf), folder B] the
        // first pass sets isHaveFolder, A passes the category check, and the folder toast is
        // shown, so nothing is queued.
        for (BaseItem item : list) {
            if (item instanceof FileItem) {
                FileItem fileItem = (FileItem) item;
                if (fileItem.getPreview_category().equals(PreviewType.Category.other.name())) {
                    MessageToast.show(context, getString(R.string.unsupported_preview_type));
                    return false;
                }
            }
        }

        if (isHaveFolder) {
            MessageToast.show(context, getString(R.string.contain_object_cant_offline));
            return false;
        }
        if (!PermissionsManager.canPreviewAllFiles(list)) {
            MessageToast.show(getContext(), getString(R.string.permission_not_allow_operate_tip));
            return false;
        }
        if (!PermissionsManager.canPreviewItems(list)) {
            MessageToast.show(getContext(), getString(R.string.contain_object_cant_offline));
            return false;
        }
        if (NewOfflineItemService.instance().isItemOffline(id_arrays)) {
            MessageToast.show(context, getString(R.string.not_support_offline_file_that_offlined));
            return false;
        }
        // Items are queued only after every check passes, so a rejected batch queues none of them.
        for (BaseItem item : list) {
            if (item instanceof FileItem) {
                addOffline((FileItem) item, false);
            }
        }
        return true;
    }

    public void updateOffline(final FileItem item) {
        // The local record is read before the server lookup so its version key can be compared
        // with the latest one.
        final NewOfflineItem offlineItem = NewOfflineItemService.instance().queryByFileId(item.id);
        ItemOperatorHelper.getInstance(getContext()).getItemInfo(item.getItemId(), new ItemOperatorHelper.OnItemOperatorCallback<FileItem>() {
            @Override
            public void onSuccess(final FileItem latest) {
                // The item is reported as already latest only when both the stored record (or no
                // record) and the passed item match the server's version key. For example, record
                // v1, item v1 and latest v2 queue an update, while no record, item v2 and latest
                // v2 show the "latest version" toast.
                if ((offlineItem == null || offlineItem.file_version_key.equals(latest.getFile_version_key())) && item.getFile_version_key().equals(latest.getFile_version_key())) {
                    pageInterface.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MessageToast.show(getContext(), getString(R.string.has_been_latest_version));
                        }
                    });
                } else {
                    // The server's latest FileItem is queued, not the passed item, so the download
                    // uses the new version.
                    addOffline(latest, true);
                }
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    public void observeOffline(String key) {
        // Registers the shared listener under a key. The same key must be passed to
        // unobserveOffline to remove it.
        OfflineHelper.instance.addListener(key, listener);
    }

    public void unobserveOffline(String key) {
        OfflineHelper.instance.removeListener(key);
    }
}
