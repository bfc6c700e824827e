/*
 * A paged file preview screen that connects the shared preview base to a set of event presenters
 * and reacts to their callbacks. onCreate builds one PreviewEventProcessor, gives it bookmark,
 * offline, subscribe, update, history and printer presenters, and registers it under tags that
 * onDestroy clears again, so the two methods must stay paired. Presenter callbacks for downloads,
 * updates, errors, removals and bookmarks come back here. Most of them switch to the UI thread
 * before they touch pageItemManager, the pager adapter, the loading dialog or itemInfoView. Each
 * page change marks the file as recent and compares it with its offline copy, and menu actions
 * pass through a fixed chain of handlers.
 */
package com.cybezo.preview;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

import com.coredata.core.CoreData;
import com.cybezo.CybezoRedirector;
import com.cybezo.SlidingMenuFactory;
import com.cybezo.base.common.MenuItemBean;
import com.cybezo.base.dialog.LoadingBuilder;
import com.cybezo.base.dialog.SimpleDialogBuilder;
import com.cybezo.base.dialog.bottomsliding.BottomSlidingNewDialog;
import com.cybezo.base.dialog.bottomsliding.listener.MenuItemClickListener;
import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.base.framework.exception.ExpectedExceptionHandler;
import com.cybezo.decoder.listener.OnTouchPageListener;
import com.cybezo.decoder.thumb.PreviewItemViewHolder;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.ext.AppDebug;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.folderlist.ItemMenuCreator;
import com.cybezo.folderlist.PermissionsManager;
import com.cybezo.folderlist.offline.IOfflineEventView;
import com.cybezo.folderlist.offline.OfflineEventPresenter;
import com.cybezo.folderlist.originversion.HistoryVersionEventPresenter;
import com.cybezo.folderlist.originversion.IHistoryVersionEvent;
import com.cybezo.folderlist.recentlist.processor.IMarkasRecent;
import com.cybezo.folderlist.recentlist.processor.RecentListEventPresenter;
import com.cybezo.folderlist.subscribe.SubscribePresenter;
import com.cybezo.image.ImageSize;
import com.cybezo.io.offline.OfflineHelper;
import com.cybezo.io.offline.OfflineUtils;
import com.cybezo.io.preview.handler.LoadPreviewRequest;
import com.cybezo.model.DataTypes.FileVersion;
import com.cybezo.model.bookmark.IBookMarkBean;
import com.cybezo.model.coredata.FileFolderService;
import com.cybezo.model.coredata.NewOfflineItemService;
import com.cybezo.model.filecache.CybezoFileCache;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.ItemPreviewType;
import com.cybezo.model.item.PreviewType;
import com.cybezo.model.transfer.NewOfflineItem;
import com.cybezo.net.NetworkException.NetExcep;
import com.cybezo.preview.imagegrid.PreviewThumbGridAdapter;
import com.cybezo.preview.page.BasePreviewLoadFragment;
import com.cybezo.preview.page.PreviewLoadFragment;
import com.cybezo.preview.processor.IPageItemManagerView;
import com.cybezo.preview.processor.NewVersionFoundListener;
import com.cybezo.preview.processor.OnPageItemUpdateListener;
import com.cybezo.preview.processor.PreviewEventManagerView;
import com.cybezo.preview.processor.PreviewEventProcessor;
import com.cybezo.preview.processor.PrinterEventPresenter;
import com.cybezo.preview.processor.UpdateEventPresenter;
import com.cybezo.preview.zip.ZipFileViewModel;
import com.cybezo.workbench.bookmark.BookMarkPresenter;
import com.cybezo.workbench.bookmark.view.IBookMarkView;
import com.cybezo.zjut.R;

import java.util.List;

public class PreviewBrowserActivity extends PreviewBaseActivity implements IOfflineEventView, IPageItemManagerView,
        OnPageItemUpdateListener, PreviewEventManagerView, IBookMarkView {

    /**
     * Created in onCreate and null before it; menu actions, file updates, version checks, image
     * saving and activity results all go through it.
     */
    protected PreviewEventProcessor eventProcessor;
    /**
     * Shared with eventProcessor, and also asked directly by the menu listener to handle an action
     * before eventProcessor gets it.
     */
    protected BookMarkPresenter bookMarkPresenter;
    /**
     * Attached to each page fragment in onPageChanged and returned by getTouchPageListener, so
     * every page reports taps and long presses here.
     */
    protected OnTouchPageListener touchPageListener = new OnTouchPageListener() {
        @Override
        public void onSingleTap(View view) {
            // A single tap toggles the toolbar, using the same visibility state that isBarShowing
            // reports.
            if (isToolbarVisible()) {
                hideToolbar();
            } else {
                showToolbar();
            }
        }

        // The sheet appears only when the file's permissions allow download; its one "save" entry
        // is disabled for encrypted files, so such files show the sheet with nothing to pick.
        @Override
        public void onImageLongPress(View view, final String previewstaticPath, final Uri uri) {
            if (PermissionsManager.canDownload(previewFile.parsePermissions())) {
                BottomSlidingNewDialog dialog = new SlidingMenuFactory(PreviewBrowserActivity.this).createConfirmDialog(null
                        , null, getString(R.string.cancel),
                        new MenuItemBean[]{new MenuItemBean(getString(R.string.save_pictures)).setGravity(Gravity.CENTER).setEnable(!previewFile.is_encrypted)});
                dialog.setOnMenuItemClickListener(new MenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(MenuItemBean itemBean, View view, int position) {
                        ((PreviewBrowserActivity) PreviewBrowserActivity.this).eventProcessor.saveImage(previewFile
                                , previewstaticPath, uri.getEncodedPath());
                    }
                });
                dialog.show(PreviewBrowserActivity.this, "save_picture");
            }
        }

        @Override
        public boolean isBarShowing() {
            return isToolbarVisible();
        }
    };
    /**
     * Created in onCreate; a failed mark is routed to onItemError, so a deleted or forbidden file
     * is also dropped from the pager.
     */
    RecentListEventPresenter recentListPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventProcessor = new PreviewEventProcessor(this, this);
        bookMarkPresenter = new BookMarkPresenter(this, this);
        eventProcessor.setBookMarkPresenter(bookMarkPresenter);
        eventProcessor.setOfflineEventPresenter(new OfflineEventPresenter(this, this));
        eventProcessor.setSubscribePresenter(new SubscribePresenter(this));
        eventProcessor.setUpdatePresenter(new UpdateEventPresenter(this, this));
        eventProcessor.updateOfflineFilter(getEventTag());
        // The update tag is getEventTag plus the processor's simple name, e.g. "class
        // com.cybezo.preview.PreviewBrowserActivity" followed by "PreviewEventProcessor".
        eventProcessor.notifyUpdateStart(getEventTag() + PreviewEventProcessor.class.getSimpleName());
        eventProcessor.setHistoryPresenter(new HistoryVersionEventPresenter(this, new IHistoryVersionEvent() {
            @Override
            public void onVersionsLoaded(List<FileVersion> versions) {

            }

            @Override
            public void onVersionSelected(String versionNumber, long versionId) {
                // Picking a version opens that version of whichever item is current when the
                // selection arrives.
                CybezoRedirector.previewHistoryVersion((Activity) PreviewBrowserActivity.this, getCurrentItem(), versionNumber);
            }
        }));
        eventProcessor.setPrinterPresenter(new PrinterEventPresenter(this));

        recentListPresenter = new RecentListEventPresenter(this);
        recentListPresenter.setMarkListener(new IMarkasRecent() {
            @Override
            public void onMarkSuccess(FileItem item) {

            }

            @Override
            public void onMarkFailed(FileItem item, Exception e) {
                onItemError(item, e);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        eventProcessor.clearOfflineFilter(getEventTag());
        eventProcessor.notifyUpdateEnd(getEventTag() + PreviewEventProcessor.class.getSimpleName());
    }

    @Override
    public String getEventTag() {
        // Class.toString adds the "class " prefix to the fully qualified name; the string serves
        // only as a stable key for filter and update registration.
        return PreviewBrowserActivity.class.toString();
    }

    @Override
    public void onDownloadStarted(NewOfflineItem offline) {
        if (offline.fileItem.id == previewFile.id) {
            if (!offline.isUpdate) {
                MessageToast.show(getContext(), getString(R.string.already_added_offline_queue));
            }
        }
    }

    @Override
    public void onDownloadFinished(NewOfflineItem offline) {
        if (offline.fileItem.id == previewFile.id) {
            if (!offline.isUpdate) {
                MessageToast.show(getContext(), getString(R.string.offline_success));
            }
        }
    }

    @Override
    public void onDownloadCancelled(NewOfflineItem offline) {
        if (offline.fileItem.id == previewFile.id) {
            if (!offline.isUpdate) {
                MessageToast.show(getContext(), getString(R.string.already_cancel_offline));
            }
        }
    }

    @Override
    public void onDownloadFailed(NewOfflineItem offline, Exception exception) {

    }

    @Override
    public void onItemsUpdated(BaseItem... items) {
        for (BaseItem item : items) {
            dropItem((FileItem) item);
        }
    }

    @Override
    public void onItemUpdateStart(FileItem item) {//开始
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingBuilder.builder().message(getString(R.string.updating_file)).build().show(getSupportFragmentManager());
            }
        });

    }

    @Override
    public void onItemUpdated(final FileItem item, final boolean refreshed) {
        //结束
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!refreshed) {
                    LoadingBuilder.builder().message(getString(R.string.has_been_latest_version))
                            .type(LoadingBuilder.Type.success).build().show(getSupportFragmentManager());
                } else {
                    getPreviewFragment(item).bindFileItem(item);
                    pageItemManager.updateItem(item);
                    refreshItem(item, currentPosition);
                    LoadingBuilder.dismiss(getSupportFragmentManager());
                }
            }
        });
    }

    @Override
    public void onItemUpdateFailed(FileItem item) {//失败
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingBuilder.builder().message(getString(R.string.update_fail))
                        .type(LoadingBuilder.Type.fail).build().show(getSupportFragmentManager());
            }
        });
    }

    @Override
    public boolean onItemError(final FileItem item, Exception e) {
        NetExcep excep = ExpectedExceptionHandler.getNetExcep(e);
        if (excep != null && excep.in(NetExcep.resource_not_found,
               NetExcep.resource_access_denied)) {
            FileFolderService.getInstance().deleteFile(item.id);
            // A zero delay still queues the dialog for a later pass of the message loop instead of
            // showing it while the caller is running.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    SimpleDialogBuilder.builder().message(getString(R.string.error_has_deleted_or_permission_denied))
                            .positiveText(getString(R.string.ok))
                            .clickListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .dismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // The item leaves the pager on dismiss, so the OK button and a
                                    // back press both remove it.
                                    removeItem(item);
                                }
                            }).build().show(getSupportFragmentManager(), "already_removed");
                }
            }, 0L);
            return true;
        }
        return false;
    }

    @Override
    @CallSuper
    public void onItemsRemoved(final BaseItem... items) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (BaseItem item : items) {
                    removeItem((FileItem) item);
                }
            }
        });
    }

    @Override
    public void onItemsAdded(BaseItem... items) {

    }

    @Override
    protected RecyclerView.Adapter createThumbAdapter(Context context, final FileItem item, ImageSize thumbSize
            , PreviewItemViewHolder.OnItemClickListener listener) {
        BasePreviewLoadFragment controller = getPreviewFragment(item);
        if (CybezoFileCache.isPictureItem(item)) {
            PreviewThumbGridAdapter gridAdapter = new PreviewThumbGridAdapter(context, thumbSize, listener);
            gridAdapter.setItems(pageItemManager.getItems());

            return gridAdapter;
        } else if (CybezoFileCache.isPdfItem(item)) {
            return controller.getPdfAdapter(thumbSize, listener);
        }
        return null;
    }

    @Override
    protected ItemClickListener<String> createMenuClickListener(final BaseItem item) {
        return new ItemClickListener<String>() {
            @Override
            public void onItemClick(View v, String action, int position) {
                if (item instanceof FileItem) {
                    if (getString(R.string.more).equals(action)) {
                        showMoreMenu((FileItem) item);
                        return;
                    }
                    // ViewModelProviders.of scoped to this activity returns the same
                    // ZipFileViewModel each time, so unzip state survives repeated menu clicks.
                    ZipFileViewModel zipFileViewModel = ViewModelProviders.of(PreviewBrowserActivity.this)
                            .get(ZipFileViewModel.class);
                    if (zipFileViewModel.handleUnzipAllMenu(PreviewBrowserActivity.this, (FileItem) item, action)) {
                        return;
                    }
                    if (bookMarkPresenter.handleMenuAction(item, action)) {
                        return;
                    }
                    eventProcessor.onActionClicked((FileItem) item, action);
                }
            }
        };
    }

    /**
     * Does nothing once the activity is finishing. The index is read before removal so a neighbour
     * can be chosen: with 3 items, removing index 2 leaves a count of 2, 2 > 1, so position 1 is
     * selected; removing index 0 keeps position 0, now showing the old second item. Removing the
     * last item clears the info view and leaves through onBackPressed.
     */
    protected void removeItem(final FileItem file) {
        if (!isFinishing()) {
            AppDebug.debug("ImageBrowserActivity", "removeItem -- remove ok");
            //删除
            int index = pageItemManager.indexOf(file);
            pageItemManager.removeItem(file);

            if (pageItemManager.getCount() > 0) {//未删完
                pageItemManager.indexOf(file);
                pagerAdapter.notifyDataSetChanged();
                currentPosition = index > pageItemManager.getCount() - 1 ? index - 1 : index;
                FileItem selected = pageItemManager.getItem(currentPosition);
                updateItemInfo(selected);
                refreshItem(selected, currentPosition);
            } else {//删完
                updateItemInfo(null);
                onBackPressed();
            }
        }
    }

    /**
     * Called from onItemsUpdated and onRestart. The info view is updated at once only for the
     * current item, while the page redraw is queued on the UI thread.
     */
    public void dropItem(final FileItem item) {//只变现部不做数据修改
        if (item != null && item.equals(getCurrentItem())) {
            updateItemInfo(item);
        }
        pageItemManager.updateItem(item);
        if (item.equals(getCurrentItem())) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshItem(item, currentPosition);
                }
            });
        }
    }

    @Override
    public void onItemChanged(FileItem item) {
        refreshViews();
        LoadingBuilder.dismiss(getSupportFragmentManager());
        FileItem current = getCurrentItem();
        if (current != null && current.equals(item)) {
            if (itemInfoView != null) {
                itemInfoView.refresh(true);
            }
            refreshItem(current, getCurrentIndex());
        }
    }

    @Override
    protected void onPageChanged() {//执行结束
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                final FileItem item = pageItemManager.getItem(currentPosition);
                if (item == null) {
                    return;
                }
                BasePreviewLoadFragment controller = getPreviewFragment(item);
                if (controller != null) {
                    controller.setTouchPageListener(touchPageListener);
                    controller.setPreviewStateListener(previewStateListener);
                }
                // Recent-list marking is done only when online.
                if (!isOfflineMode()) {
                    if (recentListPresenter != null) {
                        recentListPresenter.markAsRecent(item);
                    }
                }

                // Files with no offline copy need no version check, so the method stops here.
                NewOfflineItem offlineItem = NewOfflineItemService.instance().queryByFileId(item.id);
                if (offlineItem == null) {
                    return;
                }
                // Only a mismatch between the offline copy's version key and the item's key
                // matters, and web previews are skipped. A changed preview kind re-downloads
                // automatically as an update (true flag); otherwise the user is asked, and only a
                // confirmed prompt calls update.
                if (controller != null && !offlineItem.file_version_key.equals(item.getFile_version_key()) &&
                        !CybezoFileCache.isWebItem(item.getPreview_category())) {
                    if (isKindChanged(item, offlineItem)) {
                        OfflineHelper.instance.addOffline(item, true);
                        MessageToast.show(PreviewBrowserActivity.this, getString(R.string.preview_kind_change_autu_update_offline));
                    } else {
                        eventProcessor.checkNewVersion(getSupportFragmentManager(), item
                                , new NewVersionFoundListener() {
                                    @Override
                                    public void onUpdateConfirmed() {
                                        eventProcessor.update(item, null);
                                    }
                                });
                    }
                }
            }
        });
    }

    /**
     * A stored kind of null counts as unchanged. Otherwise the kind saved with the offline copy is
     * compared with the one derived now; e.g. stored image against derived pdf returns true.
     */
    private boolean isKindChanged(FileItem fileItem, NewOfflineItem offlineItem) {
        PreviewType.Category category = offlineItem.kind;
        PreviewType.Category preview_category = OfflineUtils.getPreviewKind(fileItem);
        return category != null && !category.equals(preview_category);
    }

    /**
     * hasHDImage is true only when the fragment's current previewable already holds an HD image,
     * and the negated flag goes to the menu builder. Zip files get the extra-file menu instead of
     * the preview menu.
     */
    final void showMoreMenu(final FileItem item) {
        BasePreviewLoadFragment controller = getPreviewFragment(item);
        boolean hasHDImage = controller != null && controller.getCurrentPreviewable() != null &&
                controller.getCurrentPreviewable().getHdImage() != null;
        List<MenuItemBean> menuItemList = CybezoFileCache.isZipItem(item) ?
                ItemMenuCreator.buildFileExtraMenu(this, item, !hasHDImage) : ItemMenuCreator.buildPreviewFileMenu(this, item, !hasHDImage);
        BottomSlidingNewDialog dialog = new SlidingMenuFactory(this).createItemMenuDialog(item, menuItemList);
        dialog.setOnMenuItemClickListener(new MenuItemClickListener() {
            @Override
            public void onMenuItemClick(MenuItemBean itemBean, View view, int position) {
                // The HD entry shows a loading dialog and asks the page's fragment to load the
                // image_2048 kind; every other entry goes to eventProcessor.
                if (getString(R.string.viewer_image_2048).equals(itemBean.text)) {
                    LoadingBuilder.builder().message(getString(R.string.loading_hd_version)).build()
                            .show(getSupportFragmentManager());
                    BasePreviewLoadFragment controller = getPreviewFragment(item);
                    if (controller != null) {
                        controller.startLoad(new LoadPreviewRequest.Builder(item)
                                .setKind(PreviewType.Category.image_2048).build());
                    }
                } else {
                    eventProcessor.onActionClicked(item, itemBean.text);
                }
            }
        });
        dialog.show(this, "preview_more_dialog");
    }

    @Override
    protected LoadPreviewRequest createLoadRequest(FileItem item) {
        long reviewId = getIntent().getLongExtra("review_id", -1);
        return reviewId > 0 ? new LoadPreviewRequest.Builder(item).setReviewId(reviewId).build() : new LoadPreviewRequest.Builder(item).build();
    }

    @Override
    protected OnTouchPageListener getTouchPageListener() {
        return this.touchPageListener;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        eventProcessor.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBookMarkChanged(final IBookMarkBean bean, boolean showlogin) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bean instanceof BaseItem) {
                    if (itemInfoView != null) {
                        itemInfoView.bindItem((BaseItem) bean);
                    }
                }
            }
        });

    }

    @Override
    public void switchPreviewMode(FileItem item) {
        BasePreviewLoadFragment controller = getPreviewFragment(item);
        if (controller != null) {
            ItemPreviewType previewModeHistory = (ItemPreviewType) CoreData.getInstance()
                    .getDao(ItemPreviewType.class).queryByKey(item.getId());
            if (previewModeHistory == null) {
                previewModeHistory = ItemPreviewType.def(item.getId());
            } else {
                previewModeHistory.changeMode();
            }
            if (controller.isWebOnly()) {
                previewModeHistory.container = PreviewType.Container.web;
            }
            NewOfflineItem offlineItem;
            boolean mShowDownloadWebDialog;
            // a native preview can only open without network when its offline copy is on disk
            mShowDownloadWebDialog = !(PreviewType.Container._native.equals(previewModeHistory.container)
                    && (offlineItem = NewOfflineItemService.instance().queryByFileId(item.getItemId())) != null
                    && SystemHelper.fileExists(offlineItem.fileSaveIn));
            if (mShowDownloadWebDialog && !SystemHelper.isNetworkAvailable(getContext())) {
                MessageToast.show(getContext(), getString(R.string.exception_exception_know_host));
                return;
            }
            CoreData.getInstance().getDao(ItemPreviewType.class).replace(previewModeHistory);
            controller.openRequest(new LoadPreviewRequest.Builder(item).setCareOffline(false)
                    .build(), true);
        }

    }

    @Override
    protected void showToolbar() {
        super.showToolbar();
        Fragment currentFragment = getFragmentAt(currentPosition);
        if (currentFragment != null && currentFragment instanceof PreviewLoadFragment) {
            PreviewLoadFragment previewLoadFragment = (PreviewLoadFragment) currentFragment;
            previewLoadFragment.setToolbarVisible(true);
        }
    }

    @Override
    protected void hideToolbar() {
        super.hideToolbar();
        Fragment currentFragment = getFragmentAt(currentPosition);
        if (currentFragment != null && currentFragment instanceof PreviewLoadFragment) {
            PreviewLoadFragment previewLoadFragment = (PreviewLoadFragment) currentFragment;
            previewLoadFragment.setToolbarVisible(false);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        FileItem item = getCurrentItem();
        if (item != null && pageItemManager.getCount() > 0) {
            FileItem newItem = FileFolderService.getInstance().queryByFileid(item.id);
            if (newItem != null) {
                item.setComments_count(newItem.getComments_count());
                dropItem(item);
            }
        }
    }


}
