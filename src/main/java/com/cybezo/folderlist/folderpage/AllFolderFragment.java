/*
 * Shows the contents of one folder in the "all" space as a list that mixes server or cached items
 * with rows for pending uploads into that folder, under a search and sort header. onCreate
 * resolves the folder from the arguments, or falls back to a root folder, and wires the item event
 * processor with bookmark, offline, copy/move and upload presenters. loadData fetches items off
 * the main thread, drops items that are already the target of an upload record, sorts them and
 * hands them to the adapter before the upload rows are reloaded. Upload events arrive through a
 * listener that is registered in onResume and removed in onStop, and offline events are observed
 * from onCreate to onDestroy. Both registrations are keyed by getPageName. Multi-select and menu
 * actions go through the parent fragment's manager and are otherwise delegated to eventProcesser.
 */
package com.cybezo.folderlist.folderpage;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.cybezo.CybezoRedirector;
import com.cybezo.FragmentRedirector;
import com.cybezo.SlidingMenuFactory;
import com.cybezo.api.FileFolderApi;
import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.analysis.AnalysisManager;
import com.cybezo.base.analysis.EventType;
import com.cybezo.base.common.Blankpage;
import com.cybezo.base.common.MenuItemBean;
import com.cybezo.base.common.swipedelegate.OnSwipeMenuClickListener;
import com.cybezo.base.dialog.SimpleDialogBuilder;
import com.cybezo.base.dialog.bottomsliding.BottomSlidingNewDialog;
import com.cybezo.base.dialog.bottomsliding.listener.MenuItemClickListener;
import com.cybezo.base.dialog.bottomsliding.listener.MenuItemOperateInterface;
import com.cybezo.base.framework.BaseActivity;
import com.cybezo.base.framework.CustomScheduler;
import com.cybezo.base.framework.exception.ExpectedExceptionHandler;
import com.cybezo.base.tab.TabLayoutManager;
import com.cybezo.base.tab.TabPageInterface;
import com.cybezo.copymove.ItemCopyMoveEventProcessor;
import com.cybezo.difflist.AdapterDelegate;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.ext.AppDebug;
import com.cybezo.ext.SimpleObserver;
import com.cybezo.ext.utils.CollectionUtils;
import com.cybezo.folderlist.adapters.delegates.FileItemDelegate;
import com.cybezo.folderlist.adapters.delegates.FileListUploadDelegate;
import com.cybezo.folderlist.adapters.element.SearchElement;
import com.cybezo.folderlist.adapters.element.SearchElementDelegate;
import com.cybezo.folderlist.common.FileListNewFragment;
import com.cybezo.folderlist.common.FolderDataObservable;
import com.cybezo.folderlist.common.ItemEventProcesser;
import com.cybezo.folderlist.folderpage.select.IMultiSelectMenuView;
import com.cybezo.folderlist.folderpage.select.MultiSelectManageInterface;
import com.cybezo.folderlist.offline.IOfflineEventView;
import com.cybezo.folderlist.offline.OfflineEventPresenter;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.io.upload.SimpleUploadListener;
import com.cybezo.io.upload.UploadHelper;
import com.cybezo.model.DataTypes;
import com.cybezo.model.SpaceType;
import com.cybezo.model.UploadFileBeen;
import com.cybezo.model.bookmark.IBookMarkBean;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.coredata.FileFolderService;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.sort.BaseItemSort;
import com.cybezo.model.sort.UploadFileSort;
import com.cybezo.model.transfer.NewOfflineItem;
import com.cybezo.model.transfer.NewUploadRecord;
import com.cybezo.model.transfer.UploadState;
import com.cybezo.net.NetworkException;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.upload.FileUploadPresenter;
import com.cybezo.upload.listener.SimpleFileUploadHandleInterface;
import com.cybezo.workbench.bookmark.BookMarkPresenter;
import com.cybezo.workbench.bookmark.view.IBookMarkView;
import com.cybezo.zjut.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Acts as the list page, the multi-select menu view, the offline and bookmark event view, and a
 * tab page at once, so callbacks from several presenters all land on this instance.
 */
public class AllFolderFragment extends FileListNewFragment implements MenuItemOperateInterface,
        TabPageInterface, IMultiSelectMenuView<BaseItem>, IOfflineEventView, IBookMarkView {

    /**
     * The folder whose contents are listed. It is set in onCreate and never reassigned afterwards;
     * getFolderId, getPageName and the network loader all dereference it.
     */
    FolderItem folder;
    /**
     * Receives most user actions (item menus, preview, delete, review, activity results) and holds
     * the presenters attached in onCreate.
     */
    ItemEventProcesser eventProcesser;
    /**
     * Taken from the parent fragment in onAttach and null when there is no parent, which is why
     * most callers test it before use.
     */
    MultiSelectManageInterface<BaseItem> multiSelectManager;
    private ItemCopyMoveEventProcessor copyMoveProcessor;
    private FileUploadPresenter uploadPresenter;

    /**
     * Stores the folder under "ItemInfo", the key onCreate reads back. The caller's bundle is
     * filled in and returned rather than copied, so extra action data in it travels to
     * handleCreatedFile in onCreate. A null bundle is replaced by a new one.
     */
    public static Bundle createArguments(FolderItem parentFolder, Bundle actionData) {
        actionData = actionData == null ? new Bundle() : actionData;
        actionData.putSerializable("ItemInfo", parentFolder);
        return actionData;
    }

    /**
     * Non-cancelable dialog whose only button closes it and presses back, so the user leaves a
     * folder that has been deleted or can no longer be accessed. onLoadError calls it on
     * resource_not_found.
     */
    final void showAccessFailedDialog() {
        SimpleDialogBuilder.builder().
                message(getString(R.string.has_no_permission_or_has_been_deleted)).
                positiveText(getString(R.string.know)).
                cancelable(false).clickListener(new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                // Reports the click to the GrowingIO agent before the normal handling runs.
                VdsAgent.onClick(this, dialog, which);
                dialog.dismiss();
                getActivityContext().onBackPressed();
            }
        }).build().show(getActivityContext().getSupportFragmentManager(), "access_failed_dialog");
    }

    /**
     * Department-space folders keep their own sort setting, and every other folder uses the global
     * one. A null folder or null full_space falls back to the global setting. The sort dialog
     * saves under the same key choice, so a new sort is read back from the place it was written.
     */
    final BaseItemSort getFileSort() {
        if (folder != null && folder.full_space != null && folder.full_space.isType(SpaceType.Type.department_space)) {
            return SettingProvider.getFileSort(SpaceType.Type.department_space);
        }
        return SettingProvider.getFileSort();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        View view = super.createContentView(inflater, savedInstanceState);
        // The select presenter is bound to the adapter only when a parent manager exists; without
        // one the list has no selection support.
        if (multiSelectManager != null) {
            multiSelectManager.getMultiSelectPresenter().bindAdapter(adapter);
        }
        // The blank page is what the page container shows when the adapter reports empty, as
        // checked in loadUploadRecords.
        pageContainer.setEmptyPage(Blankpage.create(getActivity(),
                R.drawable.vector_blank_no_file_folder, getString(R.string.no_file)));
        return view;
    }

    private OfflineEventPresenter offlinePresenter;

    /**
     * A single comparator instance is reused for every reload of the upload rows.
     */
    private UploadFileSort uploadFileSort = new UploadFileSort();

    /**
     * Reads every upload record for the folder from UploadHelper, sorts it in place with
     * uploadFileSort, and gives it to the adapter separately from the folder items. The page state
     * is then recomputed, so a folder whose only rows are uploads does not show the empty page. It
     * runs on resume, after each data load and on several upload events.
     */
    protected void loadUploadRecords(long folderId) {
        List<NewUploadRecord> uploadRecords = UploadHelper.instance.getRecordsByFolder(folderId);
        Collections.sort(uploadRecords, uploadFileSort);
        AppDebug.debug(getPageName(), "=============================>>>>>>>>>>>>> uploadRecords size " + uploadRecords.size());
        adapter.setUploadRecords(uploadRecords);
        updatePageState(false, adapter.isEmpty());
    }


    @Override
    public void bindActionLayoutManager(ActionLayoutManager manager) {
        // The title is the folder name, so folder must already be set, which onCreate guarantees.
        if (manager != null)
            manager.setParams(ActionLayoutManager.Params.newBuilder().setTitle(folder.name).build());
    }

    @Override
    public void onMenuItemClick(MenuItemBean bean, List<BaseItem> selectItems) {
        if (getString(R.string.send_review).equals(bean.text)) {
            eventProcesser.sendToReview(getActivity(), selectItems);
        } else if (getString(R.string.delete).equals(bean.text)) {
            eventProcesser.confirmDeleteItems(selectItems);
        } else if (getString(R.string.copy).equals(bean.text)) {
            ItemCopyMoveEventProcessor.verifyAndCopyMove(this, selectItems);
        } else if (getString(R.string.move).equals(bean.text)) {
            ItemCopyMoveEventProcessor.checkDeleteAndCopyMove(this, selectItems);
        } else if (getString(R.string.downloaded_files_tolocal).equals(bean.text)) {
            if (offlinePresenter.addItemsOffline(selectItems))
                multiSelectManager.getMultiSelectPresenter().setSelectMode(false);
        }
    }

    @Override
    public void onBookMarkChanged(final IBookMarkBean bean, boolean isMark) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bean instanceof BaseItem) adapter.updateItem((BaseItem) bean);
            }
        });
    }

    @Override
    public void onDownloadStarted(NewOfflineItem item) {
        // Download state changes refresh only the affected file's row, never the whole list. The
        // same holds for failed, finished and cancelled.
        onItemsUpdated(item.fileItem);
    }

    @Override
    public void onDownloadFailed(NewOfflineItem item, Exception e) {
        onItemsUpdated(item.fileItem);
    }

    @Override
    protected void registerDelegates(ArrayList<AdapterDelegate> delegateList) {
        FileItemDelegate delegate = new FileItemDelegate(getContext());
        if (multiSelectManager != null) {
            // The item delegate receives the select presenter only when a parent manager exists.
            delegate.setMultiSelectPresenter(multiSelectManager.getMultiSelectPresenter());
        }
        delegate.setOnMoreClickListener(new ItemClickListener<BaseItem>() {
            @Override
            public void onItemClick(View view, BaseItem item, int position) {
                eventProcesser.showItemOperateMenu(item);
            }
        });
        delegate.setOnItemClickListener(new ItemClickListener<BaseItem>() {
            @Override
            public void onItemClick(View view, BaseItem item, int position) {
                // Folders open a new folder page. Every other item is cast to FileItem and
                // previewed with the database type of the "all" space, the same type loadFromCache
                // uses.
                if (item instanceof FolderItem) {
                    FragmentRedirector.openFolder(AllFolderFragment.this, (FolderItem) item, null);
                } else {
                    eventProcesser.previewFile((FileItem) item, new SpaceType(SpaceType.Type.all).getDbType());
                }
            }
        });
        delegate.setOnSwipeMenuClickListener(new OnSwipeMenuClickListener<BaseItem>() {
            @Override
            public void onSwipeMenuClick(View view, String tag, BaseItem source, int position) {
                // The swipe menu tag is passed as the action name, just as handleMenuItemClick
                // passes the menu text.
                eventProcesser.handleMenuAction(source, tag);
            }
        });
        delegateList.add(delegate);
        FileListUploadDelegate uploadDelegate = new FileListUploadDelegate(getContext());
        uploadDelegate.setOnItemClickListener(new ItemClickListener<NewUploadRecord>() {
            @Override
            public void onItemClick(View view, NewUploadRecord item, int position) {
                // Tapping a failed upload queues it again, and tapping a finished one previews its
                // file. Rows in any other state ignore taps.
                if (item.getState().equals(UploadState.failed)) {
                    UploadHelper.instance.enqueueRecord(item);
                } else if (item.getState().equals(UploadState.succeed)) {
                    eventProcesser.previewFile(item.fileItem, new SpaceType(SpaceType.Type.all).getDbType());
                }
            }
        });
        uploadDelegate.setOnMoreClickListener(new ItemClickListener<BaseItem>() {
            @Override
            public void onItemClick(View view, BaseItem item, int position) {
                eventProcesser.showItemOperateMenu(item);
            }
        });
        delegateList.add(uploadDelegate);
        SearchElementDelegate searchDelegate = new SearchElementDelegate(getContext());
        searchDelegate.setOnItemClickListener(new ItemClickListener<SearchElement>() {
            @Override
            public void onItemClick(View view, SearchElement item, int position) {
                // Select mode is left before opening search so that the selection does not persist
                // across the search page.
                if (multiSelectManager != null) {
                    multiSelectManager.getMultiSelectPresenter().setSelectMode(false);
                }
                CybezoRedirector.openSearch(AllFolderFragment.this, new SpaceLocation(folder));
            }
        });
        searchDelegate.setOnSortClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (multiSelectManager != null) {
                    multiSelectManager.getMultiSelectPresenter().setSelectMode(false);
                }
                // The sort dialog is built from the sort currently in effect, and it also offers
                // the entry that starts multiple selection.
                BottomSlidingNewDialog dialogNew = new SlidingMenuFactory(getContext()).createSortDialog(getFileSort());
                dialogNew.show((BaseActivity) getActivity(), "sortDialog");
                dialogNew.setOnMenuItemClickListener(new MenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(MenuItemBean menuItemBean, View view, int position) {
                        if (getString(R.string.multiple_select).equals(menuItemBean.text)) {
                            if (multiSelectManager != null) {
                                multiSelectManager.getMultiSelectPresenter().enterSelectMode();
                            }
                        } else if (menuItemBean.type.equals(MenuItemBean.MenuType.check)) {
                            // Check-type entries derive the next sort from the chosen entry and
                            // the current sort, then save it under the same department-or-global
                            // key that getFileSort reads. The list then reloads with refresh true
                            // and useCache false, so it is fetched again and re-sorted.
                            BaseItemSort sort = eventProcesser.getNextSort(menuItemBean, getFileSort());
                            if (folder != null && folder.full_space != null && folder.full_space.isType(SpaceType.Type.department_space)) {
                                SettingProvider.saveFileSort(sort, SpaceType.Type.department_space);
                            } else {
                                SettingProvider.saveFileSort(sort);
                            }
                            loadData(true, false);
                            AnalysisManager.onEvent(getContext(), EventType.Click_FolderSpace_Order);
                        }
                    }
                });
            }
        });
        delegateList.add(searchDelegate);
    }

    @Override
    public void onPageVisibilityChanged(boolean first, Bundle args) {
        super.onPageVisibilityChanged(first, args);
        if (first) {
            loadData(true, true);
        } else {
            loadData(true, false);
        }
    }

    @Override
    protected void loadData(final boolean refresh, boolean useCache) {
        final SpaceType type = new SpaceType(SpaceType.Type.all);
        new FolderDataObservable() {
            @Override
            public DataTypes.BaseItems loadFromNet(int offset, int count) throws IOException {
                // Each call fetches the page given by offset and count for this folder in the
                // network type of the "all" space.
                DataTypes.FolderItemBundle result = NetEngine.request(FileFolderApi.getFolderItems(folder.id, -1L, type.getNetType(),
                        0L, offset, count)).execute();
                // The fetched page is written into the folder cache together with its offset, so
                // the cache path can serve it later.
                FileFolderService.getInstance().updateAllFolderCache(getFolderId(), result.getItems(), offset);
                if (folder.full_space != null && folder.full_space.isType(SpaceType.Type.department_space)) {
                    SettingProvider.saveFileSort(getFileSort(), SpaceType.Type.department_space);
                }
                return result;
            }

            @Override
            public List<? extends BaseItem> loadFromCache() {
                return FileFolderService.getInstance().getCacheItems(folder.id, type.getDbType());
            }
        }.load(refresh, useCache).
                subscribeOn(Schedulers.io()).
                observeOn(CustomScheduler.mainThread(this)).
                map(new Function<List<? extends BaseItem>, List<? extends BaseItem>>() {
                    // The main-thread observeOn comes before both map steps, so the upload
                    // filtering, the cache reset and the sorting run on the main thread rather
                    // than on the io thread.
                    @Override
                    public List<? extends BaseItem> apply(List<? extends BaseItem> items) throws Exception {
                        // Collects the distinct target file ids of this folder's upload records
                        // and skips -1, which marks a record without a target. For example,
                        // records with targets 5, 5 and -1 give [5], so an item with id 5 is
                        // removed and appears only as its upload row.
                        final List<NewUploadRecord> uploadRecords = UploadHelper.instance.getRecordsByFolder(getFolderId());
                        final ArrayList<Long> targetFileIds = new ArrayList();
                        for (NewUploadRecord record : uploadRecords) {
                            if (record.target_file_id != -1 && !targetFileIds.contains(record.target_file_id))
                                targetFileIds.add(record.target_file_id);
                        }
                        items = CollectionUtils.filter(items, new CollectionUtils.Filter<BaseItem>() {
                            @Override
                            public boolean accept(BaseItem object) {
                                return !targetFileIds.contains(object.id);
                            }
                        });
                        FileFolderService.getInstance().resetAllNewInsert();
                        return items;
                    }
                }).
                map(new Function<List<? extends BaseItem>, List<? extends BaseItem>>() {
                    @Override
                    public List<? extends BaseItem> apply(List<? extends BaseItem> items) throws Exception {
                        //排序
                        BaseItemSort sort = getFileSort();
                        // A null sort leaves the items in the order the source returned them.
                        if (sort != null) {
                            CollectionUtils.sort(items, sort);
                        }
                        return items;
                    }
                }).
                observeOn(CustomScheduler.mainThread(AllFolderFragment.this)).
                subscribe(new SimpleObserver<List<? extends BaseItem>>() {
                    @Override
                    public void onNext(List<? extends BaseItem> items) {
                        // Items are set first, then the upload rows are reloaded on top of them,
                        // and only then does onDataLoaded run.
                        super.onNext(items);
                        adapter.setItems(items, false);
                        loadUploadRecords(getFolderId());
                        onDataLoaded();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // After the base observer handles the error, onLoadError decides whether
                        // to show the access dialog.
                        super.onError(e);
                        onLoadError(e);
                    }
                });
    }

    @Override
    public void onItemsUpdated(final BaseItem... items) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (BaseItem item : items) {
                    adapter.updateItem(item);
                }
            }
        });
    }

    @Override
    public boolean handleMenuItemClick(MenuItemBean bean, View view, Object object) {
        if (object instanceof BaseItem) {
            return eventProcesser.handleMenuAction(((BaseItem) object), bean.text);
        }
        return false;
    }

    @Override
    public boolean onLoadError(Throwable e) {
        if (TabLayoutManager.isTabSelected(this)) {
            if (NetworkException.NetExcep.resource_not_found.equals(ExpectedExceptionHandler.getNetExcep(e)) && TabLayoutManager.isTabSelected(this)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showAccessFailedDialog();
                    }
                });
                return true;
            }
            return super.onLoadError(e);
        }
        return false;
    }

    @Override
    public MenuItemBean[] getMenuItems(List<BaseItem> multiSelectValues) {
        return eventProcesser.buildMenuItems(new SpaceLocation(folder), multiSelectValues);
    }

    @Override
    public void onDownloadFinished(NewOfflineItem item) {
        onItemsUpdated(item.fileItem);
    }

    @Override
    public void onItemsRemoved(BaseItem... removeItems) {
        if (Arrays.asList(removeItems).contains(getFolderItem())) {
            getActivityContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getActivityContext().onBackPressed();
                }
            });
        } else {
            super.onItemsRemoved(removeItems);
        }
        if (multiSelectManager != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    multiSelectManager.getMultiSelectPresenter().setSelectMode(false);
                }
            });
        }
    }

    @Override
    public void onDownloadCancelled(NewOfflineItem item) {
        onItemsUpdated(item.fileItem);
    }

    @Override
    protected String getPageName() {
        // Combines the class name with the folder id, so folder 42 gives "AllFolderFragment_42".
        // The offline observation and the upload listener are registered and removed under this
        // key, so it stays fixed because folder does not change after onCreate.
        return AllFolderFragment.class.getSimpleName() + "_" + getFolderId();
    }

    public FolderItem getFolderItem() {
        return folder;
    }

    public long getFolderId() {
        // Valid only once onCreate has assigned folder; before that the dereference fails.
        return folder.id;
    }

    @Override
    public CharSequence getTabTitle() {
        return getString(R.string.File);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (copyMoveProcessor.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        if (uploadPresenter.onActivityResult(requestCode, resultCode, data))
            return;
        eventProcesser.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        multiSelectManager = (MultiSelectManageInterface) getParentFragment();
        if (multiSelectManager != null) {
            multiSelectManager.getMultiSelectPresenter().setMenuView(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters here. offlinePresenter is assigned inside the setter call two lines down
        // and is later used by onMenuItemClick. folder must be set before observeOffline, because
        // getPageName reads getFolderId.
        eventProcesser = new ItemEventProcesser(this, this);
        eventProcesser.setBookMarkPresenter(new BookMarkPresenter(this, this));
        eventProcesser.setOfflineEventPresenter(offlinePresenter = new OfflineEventPresenter(this, this));
        copyMoveProcessor = new ItemCopyMoveEventProcessor(this);
        eventProcesser.setItemCopyMoveEventProcessor(copyMoveProcessor);

        // The folder comes from createArguments. A missing bundle, or a bundle without "ItemInfo",
        // opens the root folder titled with menu_all_folder.
        Bundle bundle = getArguments();
        if (bundle != null) {
            folder = (FolderItem) bundle.getSerializable("ItemInfo");
        }
        if (folder == null) {
            folder = FolderItem.createRoot(getString(R.string.menu_all_folder));
        }
        // A file picked through the upload presenter is queued into the current folder by id, and
        // an analytics event is logged. The new row appears through uploadListener once
        // UploadHelper reports it.
        uploadPresenter = new FileUploadPresenter(this,
                new SimpleFileUploadHandleInterface(this) {
                    @Override
                    public void onFileSelected(String uri) {
                        UploadHelper.instance.enqueueBeen(getFolderId(), new UploadFileBeen(uri));
                        AnalysisManager.onEvent(getActivityContext(), EventType.SendRequest_upload_photo);
                    }
                });
        eventProcesser.setFileUploadPresenter(uploadPresenter);
        offlinePresenter.observeOffline(getPageName());
        // Receives the whole argument bundle, including any action data that createArguments kept
        // alongside the folder.
        eventProcesser.handleCreatedFile(getArguments());
    }

    /**
     * Added, failed, cancelled and succeeded events reload the whole upload list, because rows
     * appear, disappear or change place. Started, progress, paused and waiting events update only
     * that record's row.
     */
    private SimpleUploadListener uploadListener = new SimpleUploadListener() {
        @Override
        public void onUploadAdded(NewUploadRecord record) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadUploadRecords(getFolderId());
                }
            });
        }

        @Override
        public void onUploadFailed(NewUploadRecord record, Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadUploadRecords(getFolderId());
                }
            });
        }

        @Override
        public void onUploadStarted(final NewUploadRecord record) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.updateUploadRecord(record);
                }
            });
        }

        @Override
        public void onUploadProgress(final NewUploadRecord record) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.updateUploadRecord(record);
                }
            });
        }

        @Override
        public void onUploadPaused(final NewUploadRecord record) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.updateUploadRecord(record);
                }
            });
        }

        @Override
        public void onUploadWaiting(final NewUploadRecord record) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.updateUploadRecord(record);
                }
            });
        }

        @Override
        public void onUploadCanceled(NewUploadRecord record) {
            // The cancelled record has left the queue: its row goes.
            loadUploadRecords(getFolderId());
        }

        @Override
        public void onUploadSucceed(final NewUploadRecord record) {
            // A successful upload with a target id looks the file up in the local store. When the
            // file is found, its upload row is replaced by the file row, and the upload records
            // are then reloaded in every case.
            if (record.target_file_id != -1) {
                final FileItem fileItem = FileFolderService.getInstance().queryByFileid(record.target_file_id);
                AppDebug.debug(getPageName(), "============================>>>>>>>>>>>>>> fileItem " + fileItem);
                if (fileItem != null)
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.replaceUploadRecord(fileItem, record);
                        }
                    });
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadUploadRecords(getFolderId());
                }
            });
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the same page-name key passed to observeOffline in onCreate.
        offlinePresenter.unobserveOffline(getPageName());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is detached between onStop and onResume, so events from that gap are
        // missed. Reloading the records here brings the rows up to date before listening resumes.
        loadUploadRecords(getFolderId());
        UploadHelper.instance.addUploadListener(getPageName(), uploadListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes the listener by the same page-name key used to add it in onResume.
        UploadHelper.instance.removeUploadListener(getPageName());
    }

    @Override
    public boolean onBackPressed() {
        // While select mode is active, back is consumed by the select presenter first. Only if it
        // declines does the normal back handling run.
        if (multiSelectManager != null && multiSelectManager.getMultiSelectPresenter().onBackPressed()) {
            return true;
        }
        return super.onBackPressed();
    }
}
