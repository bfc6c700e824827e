/*
 * Handles menu actions on a previewed file item. onActionClicked first offers the action to the
 * history presenter, then matches it against localized labels for update, feeds, print and
 * preview-mode switch, and passes anything else to the base item processor. Print, update and
 * history work goes to presenters injected through setters, which must be set before the matching
 * action runs. Other helpers check offline copies for a newer version and prompt the user, and
 * save an image to the photo album on a background task, reporting back on the UI thread.
 */
package com.cybezo.preview.processor;

import android.content.DialogInterface;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.cybezo.CybezoRedirector;
import com.cybezo.base.analysis.AnalysisManager;
import com.cybezo.base.analysis.EventType;
import com.cybezo.base.dialog.LoadingBuilder;
import com.cybezo.base.dialog.LoadingBuilder.Type;
import com.cybezo.base.dialog.SimpleDialogBuilder;
import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.base.framework.BaseActivity;
import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.decoder.Previewable;
import com.cybezo.decoder.common.PreviewParams;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.folderlist.common.ItemEventProcesser;
import com.cybezo.folderlist.originversion.HistoryVersionEventPresenter;
import com.cybezo.model.coredata.NewOfflineItemService;
import com.cybezo.model.filecache.CybezoFileCache;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.transfer.NewOfflineItem;
import com.cybezo.preview.page.BasePreviewLoadFragment;
import com.cybezo.zjut.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import lanronia.execute.TaskBuilder;
import lanronia.execute.process.BaseProcessable;
import lanronia.execute.process.ProcessParam;

public class PreviewEventProcessor extends ItemEventProcesser {

    private PrinterEventPresenter printerPresenter;
    private UpdateEventPresenter updatePresenter;
    private HistoryVersionEventPresenter historyPresenter;
    private PreviewEventManagerView managerView;
    /**
     * Taken from the page at construction; used to post dialogs and results onto the UI thread and
     * to skip results once the activity is finishing.
     */
    BaseActivity activity2;

    public PreviewEventProcessor(@NonNull BasePageInterface basePageInterface, @NonNull PreviewEventManagerView managerView) {
        super(basePageInterface, managerView);
        this.managerView = managerView;
        activity2 = basePageInterface.getActivityContext();
    }

    /**
     * True only when the item is stored offline, its record holds a file item, the record's
     * version key differs from that file item's key, and the record is not flagged to ignore new
     * versions.
     */
    private boolean hasNewVersion(long itemId) {
        boolean hasNew = false;
        if (NewOfflineItemService.instance().isItemOffline(itemId)) {
            NewOfflineItem item = NewOfflineItemService.instance().queryByFileId(itemId);
            if (item.getFileItem() != null && !item.file_version_key.equals(item.getFileItem().getFile_version_key()) && !item.isIgnoreNewVersion()) {
                hasNew = true;
            }
        }
        return hasNew;
    }

    /**
     * Shows nothing unless hasNewVersion is true and a fragment manager is given; the dialog is
     * built and shown on the UI thread through the activity.
     */
    public void checkNewVersion(final FragmentManager fragmentManager, final FileItem item, final NewVersionFoundListener listener) {
        if (hasNewVersion(item.getId())) {
            if (fragmentManager != null) {
                activity2.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SimpleDialogBuilder.builder().message(getString(R.string.preview_has_newversion_confirm_update)).positiveText(getString(R.string.update)).negativeText(getString(R.string.update_temporarily_not_update)).clickListener(new DialogInterface.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(DialogInterface dialog, int which) {
                                VdsAgent.onClick(this, dialog, which);
                                // Positive confirms through the listener. Negative flags the
                                // offline record to ignore new versions, so hasNewVersion stays
                                // false and the prompt does not come back for this item.
                                if (which == DialogInterface.BUTTON_POSITIVE)
                                    listener.onUpdateConfirmed();
                                else if (which == DialogInterface.BUTTON_NEGATIVE) {
                                    NewOfflineItem offlineItem = NewOfflineItemService.instance().queryByFileId(item.id);
                                    // The record is written only when the flag is not already set.
                                    if (offlineItem != null && !offlineItem.isIgnoreNewVersion()) {
                                        offlineItem.setIgnoreNewVersion(true);
                                        NewOfflineItemService.instance().replace(offlineItem);
                                    }
                                }
                                dialog.dismiss();
                            }
                        }).build().show(fragmentManager, "new_version_found");
                    }
                });
            }
        }
    }

    public void setHistoryPresenter(HistoryVersionEventPresenter historyPresenter) {
        this.historyPresenter = historyPresenter;
    }

    public void print(FileItem item) {
        // Printing needs API level 19 or higher; lower versions get only an explanatory dialog.
        if (Build.VERSION.SDK_INT >= 19) {
            BasePreviewLoadFragment fragment = managerView.getPreviewFragment(item);
            if (fragment != null) {
                // Needs a loaded preview: without the fragment, its current previewable or that
                // previewable's params, nothing happens.
                Previewable previewable = fragment.getCurrentPreviewable();
                if (previewable != null && previewable.getPreviewParams() != null) {
                    PreviewParams params = previewable.getPreviewParams();
                    long size = 0;
                    // An item size of 0 leaves size at 0, which passes the storage check; a 50 MB
                    // item with 30 MB free stops here with the not-enough-storage dialog.
                    if (item.size != 0) {
                        size = item.size;
                    }
                    if (size > SystemHelper.getAvailableStorageSize()) {
                        SimpleDialogBuilder.builder().message(getString(R.string.phone_storage_not_enough)).negativeText(getString(R.string.know)).build().show(getPageInterface().getSupportFragmentManager(), "phone_storage_not_enough");
                        return;
                    }

                    // Pictures are saved for printing, and PDFs are printed with the fragment's
                    // PDF password; other kinds do nothing.
                    if (CybezoFileCache.isPictureItem(item)) {
                        printerPresenter.saveForPrint(item.getFile_version_key(), params.getFilePath());
                    } else if (CybezoFileCache.isPdfItem(item)) {
                        printerPresenter.printDocument(item.getFile_version_key(), fragment.getPdfPassword(), params.getFilePath());
                    }
                }
            }
        } else {
            SimpleDialogBuilder.builder().message(getString(R.string.os_version_low_not_support_print)).negativeText(getString(R.string.know)).build().show(getPageInterface().getSupportFragmentManager(), "os_version_not_support_print");
        }
    }

    public void update(FileItem item, FileItem newItem) {
        updatePresenter.updateItem(item, newItem);
    }

    public void saveImage(FileItem item, final String sourcePath, final String targetPath) {
        // Encrypted items are refused with a toast before any loading dialog appears.
        if (item.is_encrypted) {
            MessageToast.show(getContext(), getString(R.string.encrypted_not_support_save));
            return;
        }
        LoadingBuilder.builder().message(getString(R.string.image_saving_to_photo_album)).build().show(getPageInterface().getSupportFragmentManager());
        TaskBuilder.getInstance().execute(new BaseProcessable() {

            @Override
            protected Object processInBackground(ProcessParam processParam) {
                // The album file name comes from sourcePath's name and suffix with index 0;
                // saveToAlbum receives targetPath and that name.
                String fileName = SystemHelper.getFileName(sourcePath);
                String fileType = SystemHelper.getFileSuffix(sourcePath);
                String targetFileName = CybezoFileCache.getSavedFileName(fileName, fileType, 0);
                try {
                    SystemHelper.saveToAlbum(targetPath, targetFileName);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                return true;
            }

            @Override
            protected void onProcessed(ProcessParam processParam, final Object result) {
                // Results that arrive after the activity starts finishing are dropped, so no
                // dialog is shown on a closing screen.
                if (!activity2.isFinishing()) {
                    activity2.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            (((Boolean) result) ? LoadingBuilder.builder().message(getString(R.string.image_save_to_photo_album_success)).type(Type.success) : LoadingBuilder.builder().message(getString(R.string.image_save_to_photo_album_fail)).type(Type.fail)).build().show(getPageInterface().getSupportFragmentManager());
                        }
                    });
                }
            }
        });

    }

    public void setPrinterPresenter(PrinterEventPresenter printerPresenter) {
        this.printerPresenter = printerPresenter;
    }

    public void setUpdatePresenter(UpdateEventPresenter updatePresenter) {
        this.updatePresenter = updatePresenter;
    }


    public void onActionClicked(FileItem fileItem, String action) {
        if (fileItem != null) {
            // Null items and empty actions are ignored.
            if (TextUtils.isEmpty(action)) {
                return;
            }
            // The history presenter sees every non-empty action first and consumes it by returning
            // true.
            if (historyPresenter.handleAction(fileItem, action)) {
                return;
            }
            // Actions are compared with localized string resources, so they match only when the
            // menu label text is identical.
            if (getString(R.string.update).equals(action)) {
                // An update from the menu passes no new item.
                update(fileItem, null);
            } else if (getString(R.string.see_feeds).equals(action)) {
                CybezoRedirector.openItemFeeds(this.getPageInterface().getActivityContext(), fileItem, true);
            } else if (getString(R.string.print).equals(action)) {
                // Encrypted items are refused before print, so the analytics event is recorded
                // only for print attempts.
                if (fileItem.is_encrypted) {
                    MessageToast.show(getContext(), getString(R.string.encrypted_not_support_print));
                    return;
                }
                print(fileItem);
                AnalysisManager.onEvent(getContext(), EventType.Print_preview_click);
            } else if (getString(R.string.switch_preivew_mode).equals(action)) {
                if (managerView != null) {
                    managerView.switchPreviewMode(fileItem);
                }
            } else {
                // Any other label goes to the base processor's menu handling.
                super.handleMenuAction((BaseItem) fileItem, action);
            }
        }
    }

    /**
     * 将update监听器添加至离线监听器中
     */
    public void notifyUpdateStart(String key) {
        // Registers the update presenter's offline listener under this key; notifyUpdateEnd
        // removes it using the same key.
        updatePresenter.registerOfflineListener(key);
    }


    /**
     * 将update监听器从离线监听器中移除
     */
    public void notifyUpdateEnd(String key) {
        updatePresenter.unregisterOfflineListener(key);
    }
}
