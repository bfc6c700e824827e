/*
 * Shows the collaborative space's items as a list page with its own action bar. onCreate reads
 * whether the collab space is bookmarked into the shared spaceType and wires an ItemEventProcesser
 * to a BookMarkPresenter and a copy/move processor. bindActionLayoutManager later builds the
 * action bar from that flag. Each time the page becomes visible, it refreshes the mark icon,
 * reloads data and, after a short delay, may show a guide on the mark icon. loadData fetches items
 * from the network or the cache, sorts them by the saved sort setting off the main thread and
 * gives them to the adapter; row, swipe, search and sort callbacks mostly forward to
 * eventProcessor.
 */
package com.cybezo.folderlist.folderpage;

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
import com.cybezo.ext.SimpleObserver;
import com.cybezo.ext.utils.CollectionUtils;
import com.cybezo.folderlist.adapters.delegates.FileItemDelegate;
import com.cybezo.folderlist.adapters.element.SearchElement;
import com.cybezo.folderlist.adapters.element.SearchElementDelegate;
import com.cybezo.folderlist.common.FileListNewFragment;
import com.cybezo.folderlist.common.FolderDataObservable;
import com.cybezo.folderlist.common.ItemEventProcesser;
import com.cybezo.folderlist.folderpage.select.IMultiSelectMenuView;
import com.cybezo.folderlist.folderpage.select.IMultiSelectView;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.model.DataTypes;
import com.cybezo.model.SpaceType;
import com.cybezo.model.bookmark.BookMarkItem;
import com.cybezo.model.bookmark.BookMarkType;
import com.cybezo.model.bookmark.IBookMarkBean;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.coredata.BookMarkService;
import com.cybezo.model.coredata.FileFolderService;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.sort.BaseItemSort;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.widget.optiondialog.OptionDialog;
import com.cybezo.workbench.bookmark.BookMarkPresenter;
import com.cybezo.workbench.bookmark.view.IBookMarkView;
import com.cybezo.zjut.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 共享页面
 */
public class CollaberFolderFragment extends FileListNewFragment implements IMultiSelectMenuView<BaseItem>, IMultiSelectView<BaseItem>, IBookMarkView {
    /**
     * The manager last passed to bindActionLayoutManager. It stays null until that call, so every
     * later use checks it first.
     */
    ActionLayoutManager actionLayoutManager;
    /**
     * Shared state for this page's space. Its marked flag is written in onCreate and
     * onPageVisibilityChanged, and its item count after each network load; the mark icon and the
     * bookmark action both read it.
     */
    protected SpaceType spaceType = new SpaceType(SpaceType.Type.collab_space);
    /**
     * Built from spaceType and passed to buildMenuItems, so item menus are built for the collab
     * space location.
     */
    protected SpaceLocation spaceLocation = new SpaceLocation(spaceType);
    /**
     * Created in onCreate, so it is null before then.
     */
    ItemEventProcesser eventProcessor;
    BookMarkPresenter bookMarkPresenter;
    private ItemCopyMoveEventProcessor copyMoveProcessor;

    /**
     * Used by the sort dialog's listener to work out the next sort from the chosen item and the
     * previous sort.
     */
    public ItemEventProcesser getItemEventProcessor() {
        return eventProcessor;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        // super.createContentView runs first because it supplies the view and pageContainer.
        // pageContainer gets an empty page with the no-folder image and the blank_folder text.
        View v = super.createContentView(inflater, savedInstanceState);
        v.setBackgroundResource(R.color.page_background_default);
        pageContainer.setEmptyPage(Blankpage.create(getActivity(), R.drawable.vector_blank_no_folder, getString(R.string.blank_folder)));
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read the bookmark state before bindActionLayoutManager runs, because the mark icon's drawable
        // is picked from spaceType.isMarked() when the bar is built.
        spaceType.setMarked(BookMarkService.getInstance().containsType(BookMarkType.collab));
        // The presenter and copy/move processor are attached before handleCreatedFile receives the
        // fragment arguments. That way the processor is fully set up by the time that call runs.
        eventProcessor = new ItemEventProcesser(this, this);
        bookMarkPresenter = new BookMarkPresenter(this, this);
        eventProcessor.setBookMarkPresenter(bookMarkPresenter);
        copyMoveProcessor = new ItemCopyMoveEventProcessor(this);
        eventProcessor.setItemCopyMoveEventProcessor(copyMoveProcessor);
        eventProcessor.handleCreatedFile(getArguments());
    }

    @Override
    public void bindActionLayoutManager(final ActionLayoutManager actionsLayoutManager) {
        // onSelectionChanged and onSelectModeChanged pass the stored field, which is still null if
        // no bar was ever bound, so null is ignored.
        if (actionsLayoutManager != null) {
            actionLayoutManager = actionsLayoutManager;
            // A new Params is built and set on every call, so rebinding resets the title, both
            // icons and their listeners.
            actionsLayoutManager.setParams(ActionLayoutManager.Params.newBuilder().setTitleIcon(R.drawable.vector_arrow_down)
                    .setTitle(getString(R.string.collab_about_me))
                    .setOnTitleClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            // The arrow points up while the dropdown is open; onDismiss points it
                            // back down.
                            actionsLayoutManager.setTitleIcon(R.drawable.vector_arrow_up);
                            ArrayList<Serializable> spaces = new ArrayList<Serializable>();
                            // The dropdown lists a single entry, a fresh collab space type, not
                            // the shared spaceType.
                            spaces.add(new SpaceType(SpaceType.Type.collab_space));
                            DropdownMenuMaker.getInstance().show(getActivityContext(), getFragmentManager(), actionsLayoutManager.getTitleView(), spaces, new OptionDialog.OnDialogStateChangeListener() {
                                @Override
                                public void onShow() {

                                }

                                @Override
                                public void onDismiss() {
                                    actionsLayoutManager.setTitleIcon(R.drawable.vector_arrow_down);

                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                        }
                    })
                    .addActionIcon(new ActionIconBeen(R.drawable.vector_action_plus, Action.add, "plus"))
                    .addActionIcon(new ActionIconBeen(spaceType.isMarked() ? R.drawable.vector_action_generaled : R.drawable.vector_action_general, Action.mark, "marked"))
                    .setOnActionIconClickListener(new OnActionIconClickListener() {
                        @Override
                        public void onActionIconClick(View bTn, ActionIconBeen icon) {
                            // Only the mark icon is handled here; the plus icon is hidden right
                            // after the bar is built.
                            if (Action.mark.equals(icon.action)) {
                                // The label passed depends on the current state: when the space is
                                // marked the text is delete_common_use, otherwise
                                // set_as_common_use.
                                bookMarkPresenter.handleMenuAction(spaceType, getString(spaceType.isMarked() ? R.string.delete_common_use : R.string.set_as_common_use));
                            }
                        }
                    })
                    .build());
            // The add icon is registered but hidden, and it is hidden again on every rebind.
            actionsLayoutManager.setActionVisible(Action.add, false);
        }
    }

    @Override
    protected void loadData(boolean newDatas, boolean autoChange) {
        FolderDataObservable observable1 = new FolderDataObservable() {
            @Override
            public DataTypes.BaseItems loadFromNet(int offset, int size)
                    throws IOException {
                // This is a blocking network call; an IOException from it propagates out of
                // loadFromNet.
                DataTypes.CollaberItemBundle bundle = (DataTypes.CollaberItemBundle)
                        NetEngine.request(FileFolderApi.getCollabItems(offset, size)).execute();
                BookMarkService service = BookMarkService.getInstance();
                List<BookMarkItem> items = service.queryByType(BookMarkType.collab);
                // Only the first collab bookmark gets the new children_count. When no collab
                // bookmark exists, the bookmark store is left untouched.
                if (items != null && !items.isEmpty()) {
                    BookMarkItem item = items.get(0);
                    item.setCollab(new BookMarkItem.Data(bundle.children_count));
                    service.replace(items);
                }
                // The total count is stored on the shared spaceType, which the bookmark presenter
                // also receives.
                spaceType.setItemCount(bundle.children_count);
                // The fetched page is written into the cache at its offset, and loadFromCache
                // reads the same cache.
                FileFolderService.getInstance().updateCollabInternalCache(bundle.getItems(), offset);
                return bundle;
            }

            @Override
            public List<? extends BaseItem> loadFromCache() {
                return FileFolderService.getInstance().getCollaberInternalFolder();
            }
        };
        // Loading and the sort map run on the io scheduler. The results are delivered on the
        // main-thread scheduler tied to this fragment, so adapter updates happen on the UI thread.
        observable1.load(newDatas, autoChange)
                .map(new Function<List<? extends BaseItem>, List<? extends BaseItem>>() {
                    @Override
                    public List<? extends BaseItem> apply(List<? extends BaseItem> data) {
                        BaseItemSort sort = SettingProvider.getFileSort();
                        // With no saved sort, items keep the order they were loaded in.
                        if (sort != null) {
                            return CollectionUtils.sort(data, sort);
                        }
                        return data;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(CustomScheduler.mainThread(this))
                .subscribe(new SimpleObserver<List<? extends BaseItem>>() {
                    @Override
                    public void onNext(List<? extends BaseItem> objects) {
                        super.onNext(objects);
                        // The adapter's items are replaced by the sorted list before onDataLoaded
                        // is called.
                        adapter.setItems(objects, false);
                        onDataLoaded();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        // Errors, including the IOException from loadFromNet, end up in
                        // onLoadError after the base observer's handling.
                        onLoadError(throwable);
                    }
                });

    }

    @Override
    public void onPageVisibilityChanged(boolean visible, Bundle savedInstanceState) {
        super.onPageVisibilityChanged(visible, savedInstanceState);
        if (visible) {
            // The marked flag is re-read each time the page is shown, so the icon matches the
            // stored bookmarks at that moment.
            spaceType.setMarked(BookMarkService.getInstance().containsType(BookMarkType.collab));
            if (actionLayoutManager != null) {
                // The icon drawable is chosen the same way as in bindActionLayoutManager and
                // onBookMarkChanged; keep all three in step.
                actionLayoutManager.updateActionIcon(new ActionIconBeen(spaceType.isMarked() ? R.drawable.vector_action_generaled : R.drawable.vector_action_general, Action.mark, "marked"));
            }
            // The loading state is set before the reload; loadData(true, true) is the same call
            // the page makes on every show.
            pageContainer.setIsLoading(true);
            loadData(true, true);

            // After 300 ms the mark view is looked up again, because the manager may still be null
            // or have no view for the mark action by then.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (actionLayoutManager != null && actionLayoutManager.getActionView(Action.mark) != null) {
                        UserGuide.showMarkGuide(getContext(), actionLayoutManager.getActionView(Action.mark));
                    }
                }
            }, 300);
        }
    }

    @Override
    public MenuItemBean[] getMenuItems(List<BaseItem> files) {
        // The menu for selected items is built for the collab space location.
        return eventProcessor.buildMenuItems(spaceLocation, files);
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    public void onSelectionChanged() {
        // Rebinding rebuilds the whole bar when the selection changes, which also hides the add
        // icon again.
        bindActionLayoutManager(actionLayoutManager);
    }

    @Override
    public void onSelectModeChanged(boolean isFolderEdit) {
        // The bar is rebuilt in the same way when select mode changes, whatever isFolderEdit is.
        bindActionLayoutManager(actionLayoutManager);
    }

    @Override
    protected void registerDelegates(ArrayList<AdapterDelegate> delegates) {
        // This single delegate draws item rows and takes three listeners: the more button, the row
        // click and the swipe menu.
        FileItemDelegate folderItemDelegate = new FileItemDelegate(getContext());
        folderItemDelegate.setOnMoreClickListener(new ItemClickListener<BaseItem>() {
            @Override
            public void onItemClick(View bt, BaseItem data, int position) {
                // The more button opens the operation menu for that one item.
                eventProcessor.showItemOperateMenu(data);
            }
        });
        folderItemDelegate.setOnItemClickListener(new ItemClickListener<BaseItem>() {
            @Override
            public void onItemClick(View view, BaseItem item, int position) {
                // Only folders open on click; clicking any other item does nothing here.
                if (item instanceof FolderItem) {
                    FragmentRedirector.openFolder(CollaberFolderFragment.this, (FolderItem) item, null);
                }
            }
        });
        folderItemDelegate.setOnSwipeMenuClickListener(new OnSwipeMenuClickListener<BaseItem>() {
            @Override
            public void onSwipeMenuClick(View bt, String action, BaseItem data, int position) {
                // The swipe menu's action string is passed straight to the event processor.
                eventProcessor.handleMenuAction(data, action);
            }
        });
        delegates.add(folderItemDelegate);

        // The second delegate draws the search element, whose row click opens search and whose
        // sort button opens the sort dialog.
        SearchElementDelegate elementDelegate = new SearchElementDelegate(getContext());
        elementDelegate.setOnItemClickListener(new ItemClickListener<SearchElement>() {
            @Override
            public void onItemClick(View view, SearchElement data, int position) {
                CybezoRedirector.openSearch(CollaberFolderFragment.this, null);
            }
        });
        elementDelegate.setOnSortClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The sort in effect when the dialog opens is captured here. It is later combined
                // with the chosen item to work out the next sort.
                BaseItemSort oldSort = SettingProvider.getFileSort();
                BottomSlidingNewDialog menuDialog = new SlidingMenuFactory(getContext()).createSortOptionsDialog(false, oldSort);
                menuDialog.show(((BaseActivity) getActivity()), "sortDialog");
                menuDialog.setOnMenuItemClickListener(new MenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(MenuItemBean item, View view, int position) {
                        // Only check-type items change the sort. The new sort is saved first, so
                        // the reload's map step reads it from SettingProvider.
                        if (item.type.equals(MenuItemBean.MenuType.check)) {
                            SettingProvider.saveFileSort(getItemEventProcessor().getNextSort(item, oldSort));
                            loadData(true, false);
                        }
                    }
                });
            }
        });
        delegates.add(elementDelegate);

    }

    @Override
    public void onMenuItemClick(MenuItemBean item, List<BaseItem> data) {
        // Actions are matched by their localized label text, so the labels built into the menu
        // must equal these strings.
        if (getString(R.string.delete).equals(item.text)) {
            eventProcessor.confirmDeleteItems(data);
        } else if (getString(R.string.copy).equals(item.text)) {
            // Copy goes through verifyAndCopyMove, while move goes through checkDeleteAndCopyMove;
            // both are given the selected items.
            ItemCopyMoveEventProcessor.verifyAndCopyMove(this, data);
        } else if (getString(R.string.move).equals(item.text)) {
            ItemCopyMoveEventProcessor.checkDeleteAndCopyMove(this, data);
        }
    }


    @Override
    public void onBookMarkChanged(final IBookMarkBean bean, boolean succed) {
        // The UI work is posted with runOnUiThread, so the adapter and the action bar are only
        // touched on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A bookmarked item refreshes only its own row. Any other bean is treated as the
                // space bookmark, and the mark icon is redrawn from spaceType.isMarked().
                if (bean instanceof BaseItem) {
                    adapter.updateItem((BaseItem) bean);
                } else {
                    if (actionLayoutManager != null) {
                        actionLayoutManager.updateActionIcon(new ActionIconBeen(spaceType.isMarked() ? R.drawable.vector_action_generaled : R.drawable.vector_action_general, Action.mark, "marked"));
                    }
                }
            }
        });
    }

}
