/*
 * Shows the root folder of the personal space as one list of files, folders and upload rows, with
 * a search and sort header above them. loadData fetches the children from the network or the cache
 * on the io scheduler, then drops any item that an upload record targets, sorts the rest by the
 * saved sort and hands them to the adapter; loadUploadRecords then adds the sorted upload records
 * for the same root id. onCreate builds the item-event, bookmark, offline, copy/move, multi-select
 * and upload presenters and wires them together, and the other methods dereference them, so
 * onCreate must run first. The action bar is rebuilt through bindActionLayoutManager whenever
 * select mode or the selection changes. The upload listener is registered in onResume and removed
 * in onStop under the page name.
 */
package com.cybezo.folderlist.folderpage;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.cybezo.CybezoRedirector;
import com.cybezo.FragmentRedirector;
import com.cybezo.SlidingMenuFactory;
import com.cybezo.anim.DropdownMenuMaker;
import com.cybezo.api.FileFolderApi;
import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.actionbar.actions.Action;
import com.cybezo.base.actionbar.actions.ActionIconBeen;
import com.cybezo.base.actionbar.listener.OnActionIconClickListener;
import com.cybezo.base.analysis.AnalysisManager;
import com.cybezo.base.analysis.EventType;
import com.cybezo.base.common.Blankpage;
import com.cybezo.base.common.MenuItemBean;
import com.cybezo.base.common.UserGuide;
import com.cybezo.base.common.swipedelegate.OnSwipeMenuClickListener;
import com.cybezo.base.dialog.bottomsliding.BottomSlidingNewDialog;
import com.cybezo.base.dialog.bottomsliding.listener.MenuItemClickListener;
import com.cybezo.base.framework.BaseActivity;
import com.cybezo.base.framework.CustomScheduler;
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
import com.cybezo.folderlist.folderpage.select.IMultiSelectView;
import com.cybezo.folderlist.folderpage.select.MultiSelectPresenter;
import com.cybezo.folderlist.holder.holdertools.ItemHolderTools;
import com.cybezo.folderlist.offline.IOfflineEventView;
import com.cybezo.folderlist.offline.OfflineEventPresenter;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.io.upload.SimpleUploadListener;
import com.cybezo.io.upload.UploadHelper;
import com.cybezo.model.DataTypes;
import com.cybezo.model.SpaceType;
import com.cybezo.model.UploadFileBeen;
import com.cybezo.model.bookmark.BookMarkItem;
import com.cybezo.model.bookmark.BookMarkType;
import com.cybezo.model.bookmark.IBookMarkBean;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.coredata.BookMarkService;
import com.cybezo.model.coredata.FileFolderService;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.sort.BaseItemSort;
import com.cybezo.model.sort.UploadFileSort;
import com.cybezo.model.transfer.NewOfflineItem;
import com.cybezo.model.transfer.NewUploadRecord;
import com.cybezo.model.transfer.UploadState;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.upload.FileUploadPresenter;
import com.cybezo.upload.listener.SimpleFileUploadHandleInterface;
import com.cybezo.widget.optiondialog.OptionDialog;
import com.cybezo.workbench.bookmark.BookMarkPresenter;
import com.cybezo.workbench.bookmark.view.IBookMarkView;
import com.cybezo.zjut.R;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The multi-select, offline and bookmark presenters are all built with this fragment as their
 * view, so their callbacks come back to the methods below.
 */
public class PersonalFolderFragment extends FileListNewFragment
        implements IMultiSelectMenuView<BaseItem>, IMultiSelectView<BaseItem>, IOfflineEventView
        , IBookMarkView {
    /**
     * Shared by the title, the bookmark icon, the item count written during loading and the net
     * and db types used in queries; its marked flag is re-read from the bookmark service in
     * onCreate and each time the page is shown.
     */
    public SpaceType spaceType = new SpaceType(SpaceType.Type.personal_space);
    /**
     * Created in onCreate and null before it, so createContentView and registerDelegates depend on
     * onCreate having already run.
     */
    MultiSelectPresenter<BaseItem> multiSelectPresenter;
    /**
     * Held only once bindActionLayoutManager receives a non-null manager; until then it is null,
     * which is why the bookmark, visibility and guide code checks it first.
     */
    ActionLayoutManager actionLayoutManager;
    BookMarkPresenter bookMarkPresenter;
    private OfflineEventPresenter offlineEventPresenter;
    private FileUploadPresenter fileUploadPresenter;
    /**
     * Built once from spaceType when the fragment is constructed and passed to the processor when
     * the multi-select menu is built.
     */
    protected SpaceLocation spaceLocation = new SpaceLocation(spaceType);
    /**
     * Central handler for item actions; onCreate attaches the bookmark, offline, copy/move and
     * upload presenters to it before any menu or tap can reach it.
     */
    protected ItemEventProcesser itemEventProcesser;
    /**
     * Comparator used to sort the upload records before they reach the adapter.
     */
    private UploadFileSort uploadFileSort = new UploadFileSort();
    /**
     * The same id 0 is used for the network query, the cache query, upload record lookups and new
     * uploads, so listed items and upload rows always refer to one folder.
     */
    static final Long rootFolderId = 0l;

    /**
     * Sets up the empty page and binds the multi-select presenter to the adapter, which is only
     * available once super.createContentView has returned.
     */
    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        View view = super.createContentView(inflater, savedInstanceState);
        view.setBackgroundResource(R.color.page_background_default);
        pageContainer.setEmptyPage(Blankpage.create(getActivity(), R.drawable.vector_blank_no_file_folder, getString(R.string.blank_folder)));
        multiSelectPresenter.bindAdapter(adapter);
        return view;
    }


    /**
     * Fetches the upload records for a folder, sorts them in place with uploadFileSort and gives
     * them to the adapter. It then recomputes the page state, because the upload rows affect
     * whether the list counts as empty.
     */
    protected void loadUploadRecords(long collaborationId) {
        List<NewUploadRecord> uploadRecords = UploadHelper.instance.getRecordsByFolder(collaborationId);
        Collections.sort(uploadRecords, uploadFileSort);
       AppDebug.debug(getPageName(),"=============================>>>>>>>>>>>>> uploadRecords size " + uploadRecords.size());
        adapter.setUploadRecords(uploadRecords);
        // adapter.isEmpty() is read after setUploadRecords, so it reflects the upload rows just
        // set.
        updatePageState(false, adapter.isEmpty());
    }

    /**
     * A null manager is ignored and the stored one is kept. In select mode the presenter draws the
     * bar. Otherwise the normal bar is built: a space title with a dropdown arrow, a plus icon and
     * a bookmark icon. onSelectModeChanged and onSelectionChanged call this again with the stored
     * manager, so switching modes rebuilds the bar in place.
     */
    @Override
    public void bindActionLayoutManager(final ActionLayoutManager actionEventProcesser) {
        if (actionEventProcesser != null) {
            this.actionLayoutManager = actionEventProcesser;
            if (multiSelectPresenter.isSelectMode()) {
                multiSelectPresenter.updateActionBar(actionEventProcesser, true);
            } else {
                actionEventProcesser.setParams(ActionLayoutManager.Params.newBuilder()
                        .setTitle(ItemHolderTools.getSpaceName(getContext(), spaceType))
                        .setOnTitleClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The arrow points up while the dropdown is open, and onDismiss
                                // below turns it back down.
                                actionEventProcesser.setTitleIcon(R.drawable.vector_arrow_up);
                                // The dropdown list holds a single entry, the personal space.
                                ArrayList<Serializable> spaceTypes = new ArrayList<>();
                                spaceTypes.add(new SpaceType(SpaceType.Type.personal_space));
                                DropdownMenuMaker.getInstance().show(getActivityContext(), getFragmentManager(), actionEventProcesser.getTitleView(), spaceTypes, new OptionDialog.OnDialogStateChangeListener() {
                                    public void onCancel() {
                                    }

                                    @Override
                                    public void onShow() {

                                    }

                                    @Override
                                    public void onDismiss() {
                                        actionEventProcesser.setTitleIcon(R.drawable.vector_arrow_down);
                                    }
                                });
                            }
                        })
                        .setTitleIcon(R.drawable.vector_arrow_down)
                        .addActionIcon(new ActionIconBeen(R.drawable.vector_action_plus, Action.add, "plus"))
                        .addActionIcon(new ActionIconBeen(spaceType.isMarked() ? R.drawable.vector_action_generaled : R.drawable.vector_action_general, Action.mark, "marked"))
                        .setOnActionIconClickListener(new OnActionIconClickListener() {
                            @Override
                            public void onActionIconClick(View v, ActionIconBeen iconBeen) {
                                if (Action.add.equals(iconBeen.action)) {
                                    showPlusMenu();
                                } else if (Action.mark.equals(iconBeen.action)) {
                                    // The label chooses the action from the current state: when
                                    // the space is marked, the remove label is sent, otherwise the
                                    // set label.
                                    bookMarkPresenter.handleMenuAction(spaceType
                                            , getString(spaceType.isMarked() ? R.string.delete_common_use : R.string.set_as_common_use));
                                }
                            }
                        })
                        .build());
                // The add icon is made visible explicitly each time the normal bar is built.
                actionEventProcesser.setActionVisible(Action.add, true);
            }
        }
    }

    /**
     * Actions are chosen by comparing the tapped label with localized strings, so the labels from
     * getMenuItems must match these strings exactly. A label that matches none of them is ignored.
     */
    @Override
    public void onMenuItemClick(MenuItemBean menuItemBean, List<BaseItem> items) {
        if (getString(R.string.send_review).equals(menuItemBean.text)) {
            itemEventProcesser.sendToReview(getActivity(), items);
        } else if (getString(R.string.delete).equals(menuItemBean.text)) {
            itemEventProcesser.confirmDeleteItems(items);
        } else if (getString(R.string.copy).equals(menuItemBean.text)) {
            ItemCopyMoveEventProcessor.verifyAndCopyMove(this, items);
        } else if (getString(R.string.move).equals(menuItemBean.text)) {
            ItemCopyMoveEventProcessor.checkDeleteAndCopyMove(this, items);
        } else if (getString(R.string.downloaded_files_tolocal).equals(menuItemBean.text)) {
            // Select mode ends only when addItemsOffline returns true; otherwise the selection
            // stays.
            if (offlineEventPresenter.addItemsOffline(items)) {
                multiSelectPresenter.setSelectMode(false);
            }
        }
    }

    /**
     * The update is posted to the UI thread. An item bookmark redraws that row. A space bookmark
     * redraws the mark icon from spaceType.isMarked(), and only when a manager is bound.
     */
    @Override
    public void onBookMarkChanged(IBookMarkBean bean, boolean isMark) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bean instanceof BaseItem) {
                    adapter.updateItem((BaseItem) bean);
                } else if (bean instanceof SpaceType && actionLayoutManager != null) {
                    actionLayoutManager.updateActionIcon(new ActionIconBeen(spaceType.isMarked() ? R.drawable.vector_action_generaled : R.drawable.vector_action_general, Action.mark, "marked"));
                }
            }
        });
    }

    /**
     * Each offline download event, whether started, failed, finished or cancelled, refreshes the
     * row of the affected file so its offline state is redrawn.
     */
    @Override
    public void onDownloadStarted(NewOfflineItem item) {
        onItemsUpdated(item.fileItem);
    }

    @Override
    public void onDownloadFailed(NewOfflineItem item, Exception e) {
        onItemsUpdated(item.fileItem);
    }

    /**
     * Registers three row types: file and folder rows, upload rows, and the search and sort
     * header.
     */
    @Override
    protected void registerDelegates(ArrayList<AdapterDelegate> delegates) {
        FileItemDelegate itemDelegate = new FileItemDelegate(getContext());
        itemDelegate.setMultiSelectPresenter(multiSelectPresenter);
        itemDelegate.setOnMoreClickListener(new ItemClickListener<BaseItem>() {
            @Override
            public void onItemClick(View v, BaseItem item, int position) {
                itemEventProcesser.showItemOperateMenu(item);
            }
        });
        itemDelegate.setOnItemClickListener(new ItemClickListener<BaseItem>() {
            @Override
            public void onItemClick(View v, BaseItem item, int position) {
                // A folder opens its own page. Any other item is cast to FileItem and previewed
                // with the personal db type, so every non-folder row here must hold a FileItem.
                if (item instanceof FolderItem)
                    FragmentRedirector.openFolder(PersonalFolderFragment.this, (FolderItem) item, null);
                else
                    itemEventProcesser.previewFile((FileItem) item, spaceType.getDbType());
            }
        });
        // The swipe button text is passed as the action name, so it must match the labels the
        // processor recognises.
        itemDelegate.setOnSwipeMenuClickListener(new OnSwipeMenuClickListener<BaseItem>() {
            @Override
            public void onSwipeMenuClick(View v, String text, BaseItem item, int position) {
                itemEventProcesser.handleMenuAction(item, text);
            }
        });
        delegates.add(itemDelegate);

        FileListUploadDelegate uploadDelegate = new FileListUploadDelegate(getContext());
        uploadDelegate.setOnItemClickListener(new ItemClickListener<NewUploadRecord>() {
            @Override
            public void onItemClick(View v, NewUploadRecord model, int position) {
                // Tapping a failed upload puts it back in the queue, and tapping a succeeded one
                // previews its file. Rows in any other state ignore the tap.
                if (model.getState().equals(UploadState.failed)) {
                    UploadHelper.instance.enqueueRecord(model);
                } else if (model.getState().equals(UploadState.succeed)) {
                    itemEventProcesser.previewFile(model.fileItem, new SpaceType(SpaceType.Type.personal_space).getDbType());
                }
            }
        });
        uploadDelegate.setOnMoreClickListener(new ItemClickListener<BaseItem>() {
            @Override
            public void onItemClick(View v, BaseItem model, int position) {
                itemEventProcesser.showItemOperateMenu(model);
            }
        });
        delegates.add(uploadDelegate);

        SearchElementDelegate searchElementDelegate = new SearchElementDelegate(getContext());
        searchElementDelegate.setOnItemClickListener(new ItemClickListener<SearchElement>() {
            @Override
            public void onItemClick(View v, SearchElement model, int position) {
                // Select mode is cleared before the search page or the sort dialog opens, so the
                // select-mode bar is not left behind.
                multiSelectPresenter.setSelectMode(false);
                CybezoRedirector.openSearch(PersonalFolderFragment.this, new SpaceLocation(new SpaceType(SpaceType.Type.personal_space)));
            }
        });
        searchElementDelegate.setOnSortClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                multiSelectPresenter.setSelectMode(false);
                // The sort read here is captured by the listener below, so the next sort is
                // computed from the one shown when the dialog opened.
                BaseItemSort sort = SettingProvider.getFileSort();
                BottomSlidingNewDialog dialog = new SlidingMenuFactory(getContext()).createSortDialog(sort);
                dialog.show((BaseActivity) getActivity(), "sortDialog");
                dialog.setOnMenuItemClickListener(new MenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(MenuItemBean menuItemBean, View view, int position) {
                        // The multiple-select entry enters select mode. Any check-type entry saves
                        // the next sort and reloads with fromMemory false so the new order is
                        // applied.
                        if (getString(R.string.multiple_select).equals(menuItemBean.text)) {
                            multiSelectPresenter.enterSelectMode();
                        } else if (menuItemBean.type.equals(MenuItemBean.MenuType.check)) {
                            SettingProvider.saveFileSort(itemEventProcesser.getNextSort(menuItemBean, sort));
                            loadData(true, false);

                        }
                    }
                });
            }
        });
        delegates.add(searchElementDelegate);
    }

    /**
     * When moved is true, the marked flag and icon are refreshed, the data reloads with fromMemory
     * true, and the mark guide is scheduled. Otherwise the data reloads with fromMemory false.
     */
    @Override
    public void onPageVisibilityChanged(boolean moved, Bundle args) {
        super.onPageVisibilityChanged(moved, args);
        if (moved) {
            // The mark state is re-read from the bookmark service and the icon redrawn, as it may
            // have changed while the page was hidden.
            spaceType.setMarked(BookMarkService.getInstance().containsType(BookMarkType.own));
            if (actionLayoutManager != null)
                actionLayoutManager.updateActionIcon(new ActionIconBeen(spaceType.isMarked() ? R.drawable.vector_action_generaled : R.drawable.vector_action_general, Action.mark, "marked"));
            loadData(true, true);
            // After 300 ms the manager and the mark view are checked again, since either may be
            // null by then; the guide is shown only if both exist.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (actionLayoutManager != null && actionLayoutManager.getActionView(Action.mark) != null)
                        UserGuide.showMarkGuide(getContext(), actionLayoutManager.getActionView(Action.mark));
                }
            }, 300);
        } else {
            loadData(true, false);
        }
    }

    /**
     * The observable supplies network and cache loaders and runs them on the io scheduler; results
     * are observed through the fragment's main-thread scheduler. Two map steps follow: the first
     * removes items that upload records point at, and the second sorts what remains. onNext then
     * fills the adapter.
     */
    @Override
    protected void loadData(boolean autoShowProgress, boolean fromMemory) {
        new FolderDataObservable() {
            @Override
            public DataTypes.BaseItems loadFromNet(int offset, int count) throws IOException {
                // The root folder's children are requested in pages set by offset and count; the
                // blocking execute runs on the io scheduler set by subscribeOn below.
                DataTypes.FolderItemBundle _children = (DataTypes.FolderItemBundle) NetEngine.request(FileFolderApi.getFolderItems(rootFolderId, -1L,
                        spaceType.getNetType(), 0L,
                        offset, count)).execute();

                // Each page is written to the personal cache with its offset, which is where
                // loadFromCache reads from.
                FileFolderService.getInstance().updatePersonalCache(_children.getItems(), offset);

                BookMarkService bookMarkService = BookMarkService.getInstance();
                // If an own-type bookmark exists, its first entry gets the folder's children count
                // and is saved back. With no such bookmark, this step is skipped.
                List<BookMarkItem> markOwnList = bookMarkService.queryByType(BookMarkType.own);
                if (markOwnList != null && !markOwnList.isEmpty()) {
                    markOwnList.get(0).setOwn(new BookMarkItem.Data(_children.children_count));
                    bookMarkService.replace(markOwnList);
                }
                // The count is children_count from the response, not the size of the page fetched
                // with offset and count.
                spaceType.setItemCount(_children.children_count);
                return _children;
            }

            @Override
            public List<? extends BaseItem> loadFromCache() {
                return FileFolderService.getInstance()
                        .getCacheItems(rootFolderId, spaceType.getDbType());
            }
        }.load(autoShowProgress, fromMemory).subscribeOn(Schedulers.io())
                .observeOn(CustomScheduler.mainThread(this))
                .map(new Function<List<? extends BaseItem>, List<? extends BaseItem>>() {
                    @Override
                    public List<? extends BaseItem> apply(@NonNull List<? extends BaseItem> baseItems) throws Exception {
                        // Collects the distinct target file ids of the root's upload records.
                        // Records with -1 have no target and are skipped. For example, records
                        // targeting 12, 12 and -1 give [12], and an item with id 12 is then
                        // removed, because it already appears as an upload row.
                        List<NewUploadRecord> uploadRecords = UploadHelper.instance.getRecordsByFolder(rootFolderId);
                        ArrayList<Long> fileIds = new ArrayList<>();
                        for (NewUploadRecord record : uploadRecords) {
                            if (record.target_file_id != -1 && !fileIds.contains(record.target_file_id)) {
                                fileIds.add(record.target_file_id);
                            }
                        }
                        List<? extends BaseItem> result = CollectionUtils.filter(baseItems, new CollectionUtils.Filter<BaseItem>() {
                            @Override
                            public boolean accept(BaseItem baseItem) {
                                return !fileIds.contains(baseItem.id);
                            }
                        });
                        // Runs after the filtering, once per loaded list.
                        FileFolderService.getInstance().resetAllNewInsert();
                        return result;
                    }
                })
                .map(new Function<List<? extends BaseItem>, List<? extends BaseItem>>() {
                    @Override
                    public List<? extends BaseItem> apply(@NonNull List<? extends BaseItem> baseItems) throws Exception {
                        BaseItemSort sort = SettingProvider.getFileSort();
                        // With no saved sort, the list keeps its loaded order.
                        return sort != null ? CollectionUtils.sort(baseItems, sort) : baseItems;
                    }
                })
                .subscribe(new SimpleObserver<List<? extends BaseItem>>() {
                    @Override
                    public void onNext(@NonNull List<? extends BaseItem> files) {
                        super.onNext(files);
                        // Items are set first and upload rows second, so the page state computed
                        // in loadUploadRecords sees both before onDataLoaded runs.
                        adapter.setItems(files, false);
                        loadUploadRecords(rootFolderId);
                        onDataLoaded();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        onLoadError(e);
                    }
                });
    }

    /**
     * The labels built from spaceLocation and the selection are the ones onMenuItemClick later
     * compares against.
     */
    @Override
    public MenuItemBean[] getMenuItems(List<BaseItem> items) {
        return itemEventProcesser.buildMenuItems(spaceLocation, items);
    }

    @Override
    public void onDownloadFinished(NewOfflineItem item) {
        onItemsUpdated(item.fileItem);
    }

    /**
     * After the base class removes the items, the upload rows are reloaded on the UI thread.
     */
    @Override
    public void onItemsRemoved(BaseItem... items) {
        super.onItemsRemoved(items);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadUploadRecords(rootFolderId);
            }
        });
    }

    /**
     * Rebuilds the bar with the stored manager; before any manager is bound, the null check inside
     * makes this a no-op.
     */
    @Override
    public void onSelectModeChanged(boolean visible) {
        bindActionLayoutManager(actionLayoutManager);

    }

    @Override
    protected void updatePageState(boolean fromPull, boolean silentLoad) {
        super.updatePageState(fromPull, silentLoad);
    }

    @Override
    public void onDownloadCancelled(NewOfflineItem item) {
        onItemsUpdated(item.fileItem);
    }

    /**
     * Opens the create-new dialog. The chosen label is sent to the processor with a fresh
     * personal-space location and is also tracked as a menu click.
     */
    public void showPlusMenu() {
        BottomSlidingNewDialog dialog = new SlidingMenuFactory(getActivity()).createNewItemDialog();
        dialog.setOnMenuItemClickListener(new MenuItemClickListener() {
            @Override
            public void onMenuItemClick(MenuItemBean menuItemBean, View view, int position) {
                itemEventProcesser.handleCreateMenuAction(new SpaceLocation(new SpaceType(SpaceType.Type.personal_space)), menuItemBean.text);
                AnalysisManager.trackMenuClick(getContext(), menuItemBean.text);
            }
        });
        dialog.show(getActivityContext(), "personal_small_plus");
    }

    /**
     * Rebuilding the bar lets the select-mode presenter redraw it for the new selection.
     */
    @Override
    public void onSelectionChanged() {
        bindActionLayoutManager(actionLayoutManager);
    }

    public ItemEventProcesser getItemEventProcesser() {
        return itemEventProcesser;
    }

    /**
     * The result goes to the base class first, then to the item-event processor.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (itemEventProcesser.onActivityResult(requestCode, resultCode, data)) {
        }
    }

    /**
     * Order matters: the processor is built first, because the bookmark, offline, copy/move and
     * upload presenters are attached to it as they are created. Only after all the presenters
     * exist are the arguments handled and offline observation started.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spaceType.setMarked(BookMarkService.getInstance().containsType(BookMarkType.own));
        itemEventProcesser = new ItemEventProcesser(this, this);
        bookMarkPresenter = new BookMarkPresenter(this, this);
        itemEventProcesser.setBookMarkPresenter(bookMarkPresenter);
        offlineEventPresenter = new OfflineEventPresenter(this, this);
        itemEventProcesser.setOfflineEventPresenter(offlineEventPresenter);
        ItemCopyMoveEventProcessor copyMoveEventProcessor = new ItemCopyMoveEventProcessor(this);
        itemEventProcesser.setItemCopyMoveEventProcessor(copyMoveEventProcessor);
        multiSelectPresenter = new MultiSelectPresenter<>(this, BaseItem.class);
        // The explicit casts pick the view and menu interfaces for the same object, which
        // implements both.
        multiSelectPresenter.setSelectView((IMultiSelectView) this);
        multiSelectPresenter.setMenuView((IMultiSelectMenuView) this);
        fileUploadPresenter = new FileUploadPresenter(this, new SimpleFileUploadHandleInterface(this) {
            @Override
            public void onFileSelected(String path) {
                // Folder id 0 matches rootFolderId, so the new upload shows up in
                // loadUploadRecords(rootFolderId).
                UploadHelper.instance.enqueueBeen(0l, new UploadFileBeen(path));
                AnalysisManager.onEvent(getContext(), EventType.SendRequest_upload_photo);
            }
        });
        itemEventProcesser.setFileUploadPresenter(fileUploadPresenter);

        itemEventProcesser.handleCreatedFile(getArguments());
        // Observation is keyed by the page name, and onDestroy removes it with the same key.
        offlineEventPresenter.observeOffline(getPageName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        offlineEventPresenter.unobserveOffline(getPageName());
    }

    /**
     * Upload events are not heard between onStop and onResume, so the records are reloaded here
     * before the listener is registered again under the page name.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadUploadRecords(rootFolderId);
        UploadHelper.instance.addUploadListener(getPageName(), uploadListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the page always drops select mode, and the upload listener is removed with the
        // same key it was added under.
        multiSelectPresenter.setSelectMode(false);
        UploadHelper.instance.removeUploadListener(getPageName());
    }

    /**
     * The multi-select presenter gets the back press first; if it returns true, the press stops
     * there. Otherwise the base fragment decides.
     */
    @Override
    public boolean onBackPressed() {
        if (multiSelectPresenter.onBackPressed())
            return true;
        return super.onBackPressed();

    }

    /**
     * Added, failed, cancelled and succeeded events reload the whole upload list, because rows
     * appear, move or leave. Started, progress, paused and waiting events update a single row in
     * place.
     */
    private SimpleUploadListener uploadListener = new SimpleUploadListener() {
        @Override
        public void onUploadAdded(NewUploadRecord record) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadUploadRecords(rootFolderId);
                }
            });
        }

        @Override
        public void onUploadFailed(NewUploadRecord record, Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadUploadRecords(rootFolderId);
                }
            });
        }

        @Override
        public void onUploadStarted(NewUploadRecord record) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.updateUploadRecord(record);
                }
            });
        }

        @Override
        public void onUploadProgress(NewUploadRecord record) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.updateUploadRecord(record);
                }
            });
        }

        @Override
        public void onUploadPaused(NewUploadRecord record) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.updateUploadRecord(record);
                }
            });
        }

        @Override
        public void onUploadWaiting(NewUploadRecord record) {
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
            loadUploadRecords(rootFolderId);
        }

        @Override
        public void onUploadSucceed(final NewUploadRecord uploadRecord) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A target id of -1 means no server file is known yet. Otherwise the cached
                    // FileItem replaces the upload row, but only if the cache has it; the list is
                    // reloaded in either case.
                    if (uploadRecord.target_file_id != -1) {
                        FileItem fileItem = FileFolderService.getInstance().queryByFileid(uploadRecord.target_file_id);
                        if (fileItem != null) {
                            adapter.replaceUploadRecord(fileItem, uploadRecord);
                        }
                    }
                    loadUploadRecords(rootFolderId);
                }
            });
        }
    };


}
