/*
 * Shows, as a list, the folders shared with one external collaborator, either an enterprise or a
 * user, with a search-and-sort row at the top while search is shown. onCreate reads the
 * collaborator from the arguments and builds the loader, the item event processor and the bookmark
 * presenter, which the list, refresh and action-bar listeners then call into. Each time the page
 * becomes visible it re-reads the bookmark flag, updates the mark icon and starts a load;
 * onLoadFinished sorts the result and replaces the adapter contents through showItems. Item
 * callbacks for added, updated, removed and bookmarked items patch the adapter in place, and the
 * collaborator object is shared state read by the title bar, the bookmark handling and the loader.
 */
package com.cybezo.folderlist.folderpage;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.base.framework.EmptyableListDelegationAdapter;
import com.cybezo.base.framework.dataObtainer.TaskDataObtainer;
import com.cybezo.copymove.ItemCopyMoveEventProcessor;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.difflist.adapter.ListDelegationAdapter;
import com.cybezo.ext.annotations.ViewBind;
import com.cybezo.ext.annotations.ViewBinder;
import com.cybezo.folderlist.adapters.delegates.FileItemDelegate;
import com.cybezo.folderlist.adapters.element.SearchElement;
import com.cybezo.folderlist.adapters.element.SearchElementDelegate;
import com.cybezo.folderlist.callback.IItemEventUpdate;
import com.cybezo.folderlist.common.ItemEventProcesser;
import com.cybezo.folderlist.folderpage.select.IMultiSelectMenuView;
import com.cybezo.folderlist.folderpage.select.IMultiSelectView;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.model.DataTypes;
import com.cybezo.model.Enterprise;
import com.cybezo.model.SpaceType;
import com.cybezo.model.bookmark.IBookMarkBean;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.coredata.BookMarkService;
import com.cybezo.model.coredata.FileFolderService;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.sort.BaseItemSort;
import com.cybezo.model.user.User;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.widget.optiondialog.OptionDialog;
import com.cybezo.widget.view.CustomRefreshLayout;
import com.cybezo.widget.view.PageContainer;
import com.cybezo.workbench.bookmark.BookMarkPresenter;
import com.cybezo.workbench.bookmark.view.IBookMarkView;
import com.cybezo.zjut.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 外部空间页面
 */
public class CollabExternalFolderFragment extends BaseFragment implements IItemEventUpdate, IMultiSelectMenuView<BaseItem>, IMultiSelectView<BaseItem>, IBookMarkView {

    /**
     * The collaborator whose space is shown. Everywhere in this class the enterprise is used when
     * it is non-null, otherwise the user; onCreate dereferences it, so it must be set from the
     * arguments by then.
     */
    protected DataTypes.ExternalCoactor externalCoactor;

    /**
     * Created in onCreate as an anonymous subclass whose onLoadFinished feeds showItems; the
     * refresh listener, the sort dialog and visibility changes all restart it.
     */
    ExternalDataObtainer dataObtainer;
    ItemEventProcesser itemEventProcesser;
    /**
     * The same instance is handed to itemEventProcesser, so the title-bar mark action and item
     * menus share one presenter.
     */
    BookMarkPresenter bookMarkPresenter;
    @ViewBind(id = R.id.list)
    RecyclerView recyclerView;
    @ViewBind(id = R.id.page_content)
    PageContainer pageContainer;
    @ViewBind(id = R.id.refresh_layout)
    CustomRefreshLayout refreshLayout;
    /**
     * Built once in onCreate from the collaborator and passed to the processor when multi-select
     * menu items are built.
     */
    private SpaceLocation spaceLocation;
    EmptyableListDelegationAdapter<Serializable> adapter;
    /**
     * Last non-null manager bound; it stays null until the first bind, so every use below checks
     * it first.
     */
    ActionLayoutManager actionManager;

    @Override
    protected View createContentView(@NonNull LayoutInflater inflater, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.common_recyclerview_loading_layout_v2, null);
        // Fills the @ViewBind fields from the inflated view; the refresh layout, list and page
        // container used below are not set before this call.
        ViewBinder.bind(this, v);
        v.setBackgroundResource(R.color.page_background_default);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts the loader; the spinner is turned off again in
                // onLoadFinished.
                dataObtainer.startLoad(false, true);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new ListDividerItemDecoration(getActivity()));
        // With search shown the list always starts with the search row, so a list holding only
        // that row (size 1) counts as empty; with search hidden the default check applies.
        adapter = new EmptyableListDelegationAdapter<Serializable>() {
            @Override
            public boolean isEmpty() {
                if (isSearchHidden()) {
                    //no search bar element
                    return super.isEmpty();
                } else {
                    //there will be a sorting bar so need to +1
                    return getItems().size() <= 1;
                }
            }
        };
        // Registers the search-row delegate and the file-item delegate on the adapter before it is
        // attached to the list.
        setupAdapterDelegates(adapter);
        recyclerView.setAdapter(adapter);
        pageContainer.bindAdapter(adapter);
        pageContainer.setEmptyPage(Blankpage.create(getActivity(), R.drawable.vector_blank_no_folder, getString(R.string.blank_folder)));
        return v;
    }

    /**
     * Overridable hook so a subclass can supply its own search-row delegate.
     */
    protected SearchElementDelegate createSearchDelegate() {
        return new SearchElementDelegate(getActivity());
    }

    @Override
    public void bindActionLayoutManager(final ActionLayoutManager actionLayoutManager) {
        super.bindActionLayoutManager(actionLayoutManager);

        // Rebinding with a null manager, as onPageRefresh can do, only calls super and leaves
        // actionManager as it was.
        if (actionLayoutManager == null) return;

        this.actionManager = actionLayoutManager;

        // The title shows the collaborator's name; tapping it turns the arrow up and opens a
        // dropdown holding the collaborator's single SpaceType, and dismissing it turns the arrow
        // back down. The mark icon's drawable follows isMarked at bind time.
        actionLayoutManager.setParams(ActionLayoutManager.Params.newBuilder().setTitle(externalCoactor.getName()).setOnTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                actionLayoutManager.setTitleIcon(R.drawable.vector_arrow_up);
                ArrayList<Serializable> items = new ArrayList<>();
                items.add(externalCoactor.enterprise != null ? new SpaceType(externalCoactor.enterprise) : new SpaceType(externalCoactor.user));
                DropdownMenuMaker.getInstance().show(getContext(), getFragmentManager(), actionLayoutManager.getTitleView(), items, new OptionDialog.OnDialogStateChangeListener() {
                    @Override
                    public void onShow() {
                    }

                    @Override
                    public void onDismiss() {
                        actionLayoutManager.setTitleIcon(R.drawable.vector_arrow_down);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        }).setTitleIcon(R.drawable.vector_arrow_down).setTitleClickable(true).addActionIcon(new ActionIconBeen(R.drawable.vector_action_plus, Action.add, "plus"))
                .addActionIcon(new ActionIconBeen(externalCoactor.isMarked() ? R.drawable.vector_action_generaled : R.drawable.vector_action_general,
                        Action.mark, "marked")).setOnActionIconClickListener(new OnActionIconClickListener() {
                    @Override
                    public void onActionIconClick(View view, ActionIconBeen icon) {
                        // Only the mark action is handled here; the plus action is registered but
                        // hidden right after the build.
                        if (Action.mark.equals(icon.action)) {
                            // The operation text depends on the current state: a marked
                            // collaborator gets the delete-common-use text, an unmarked one the
                            // set-as-common-use text, and the presenter receives that text as the
                            // operation.
                            String operate = getString(externalCoactor.isMarked() ? R.string.delete_common_use : R.string.set_as_common_use);
                            IBookMarkBean bean = externalCoactor.enterprise != null ? externalCoactor.enterprise : externalCoactor.user;
                            bookMarkPresenter.handleMenuAction(bean, operate);
                        }
                    }
                }).build());
        actionLayoutManager.setActionVisible(Action.add, false);
    }

    @Override
    public void onMenuItemClick(MenuItemBean bean, List<BaseItem> selected) {
        // Matches on the localized label, so a menu item acts only when its text equals the
        // delete, copy or move string exactly; any other label is ignored. Move receives a copy of
        // the selection list.
        if (getString(R.string.delete).equals(bean.text)) {
            itemEventProcesser.confirmDeleteItems(selected);
        } else if (getString(R.string.copy).equals(bean.text)) {
            ItemCopyMoveEventProcessor.verifyAndCopyMove(this, selected);
        } else if (getString(R.string.move).equals(bean.text)) {
            ItemCopyMoveEventProcessor.checkDeleteAndCopyMove(this, new ArrayList<>(selected));
        }
    }

    protected void setupAdapterDelegates(ListDelegationAdapter adapter) {
        SearchElementDelegate delegate = createSearchDelegate();
        delegate.setOnItemClickListener(new ItemClickListener<SearchElement>() {
            @Override
            public void onItemClick(View v, SearchElement bean, int position) {
                // Search opens scoped to the general external-space type, not to this
                // collaborator.
                CybezoRedirector.openSearch(CollabExternalFolderFragment.this, new SpaceLocation(new SpaceType(SpaceType.Type.external_space)));
            }
        });
        delegate.setOnSortClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sort in effect is captured before the dialog opens, and the next sort is
                // derived from it and the clicked item.
                final BaseItemSort sort = SettingProvider.getFileSort();
                SlidingMenuFactory factory = new SlidingMenuFactory(getContext());
                BottomSlidingNewDialog dialog = factory.createSortOptionsDialog(false, sort);
                dialog.show((BaseActivity) getActivity(), "sortDialog");
                dialog.setOnMenuItemClickListener(new MenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(MenuItemBean bean, View v, int renderType) {
                        // Only check-type menu items change the sort; the new sort is saved first
                        // so the reload's showItems sorts with it.
                        if (bean.type.equals(MenuItemBean.MenuType.check)) {
                            SettingProvider.saveFileSort(itemEventProcesser.getNextSort(bean, sort));
                            dataObtainer.startLoad(true, false);
                        }
                    }
                });
            }
        });
        adapter.addDelegate(delegate);
        FileItemDelegate itemDelegate = new FileItemDelegate(getActivity());
        adapter.addDelegate(itemDelegate);
        itemDelegate.setOnItemClickListener(new ItemClickListener<BaseItem>() {
            @Override
            public void onItemClick(View v, BaseItem bean, int position) {
                // Only folders open; tapping any other item kind does nothing here.
                if (bean instanceof FolderItem)
                    FragmentRedirector.openFolder(CollabExternalFolderFragment.this, (FolderItem) bean, null);
            }
        });
        itemDelegate.setOnMoreClickListener(new ItemClickListener<BaseItem>() {
            @Override
            public void onItemClick(View v, BaseItem bean, int position) {
                itemEventProcesser.showItemOperateMenu(bean);
            }
        });
        itemDelegate.setOnSwipeMenuClickListener(new OnSwipeMenuClickListener<BaseItem>() {
            @Override
            public void onSwipeMenuClick(View v, final String operate, final BaseItem selectes, int position) {
                // The swipe menu's operation string goes straight to the processor together with
                // the swiped item.
                itemEventProcesser.handleMenuAction(selectes, operate);
            }
        });
    }

    @Override
    public void onBookMarkChanged(final IBookMarkBean bean, boolean isAdd) {
        // Adapter and action-bar changes are made on the UI thread. An item bookmark redraws its
        // own row, while a user or enterprise bookmark redraws the title mark icon from
        // externalCoactor's flag rather than from the bean passed in.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bean instanceof BaseItem) {
                    int position = adapter.getItems().indexOf(bean);
                    // A negative position skips beans not in the list (indexOf gives -1); the
                    // search element at index 0 is no BaseItem, so it never matches.
                    if (position >= 0) {
                        adapter.notifyItemChanged(position);
                    }
                } else if ((bean instanceof User || bean instanceof Enterprise) && actionManager != null) {
                    actionManager.updateActionIcon(new ActionIconBeen(externalCoactor.isMarked() ? R.drawable.vector_action_generaled : R.drawable.vector_action_general, Action.mark, "marked"));
                }
            }
        });
    }

    @Override
    public void onPageVisibilityChanged(boolean isVisible, Bundle bundle) {
        super.onPageVisibilityChanged(isVisible, bundle);
        // While the page is visible it shows the loading state and hides the list until
        // onLoadFinished makes the list visible again; after 300 ms the mark guide is shown
        // anchored to the mark icon, but only if that icon exists.
        if (isVisible) {
            // The marked flag is re-read from BookMarkService, so the icon shows bookmark changes
            // made elsewhere while the page was hidden.
            markCurrentItem();
            if (actionManager != null) {
                actionManager.updateActionIcon(new ActionIconBeen(externalCoactor.isMarked() ? R.drawable.vector_action_generaled : R.drawable.vector_action_general, Action.mark, "marked"));
            }
            pageContainer.setIsLoading(true);
            recyclerView.setVisibility(View.GONE);
            dataObtainer.startLoad(true, true);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (actionManager != null && actionManager.getActionView(Action.mark) != null) {
                        UserGuide.showMarkGuide(getContext(), actionManager.getActionView(Action.mark));
                    }
                }
            }, 300);
        } else {
            // Becoming hidden also starts a load, with different flags from the visible case.
            dataObtainer.startLoad(true, false);
        }
    }

    /**
     * Appends each item in the given order with no re-sorting and no switch to the UI thread,
     * unlike onItemsUpdated.
     */
    @Override
    public void onItemsAdded(BaseItem... items) {
        for (BaseItem item : items) {
            adapter.addItem(item);
        }
    }

    @Override
    public MenuItemBean[] getMenuItems(List<BaseItem> selected) {
        return itemEventProcesser.buildMenuItems(spaceLocation, selected);
    }

    @Override
    public void onPageRefresh() {
        bindActionLayoutManager(actionManager);
    }

    @Override
    public void onItemsUpdated(final BaseItem... items) {
        // A null or empty array returns early, before anything is posted to the UI thread.
        if (items == null || items.length <= 0) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (BaseItem item : items) {
                    adapter.updateItem(item);
                }
            }
        });
    }

    /**
     * For example, a collaborator with id 42 gives the tag CollabExternalFolderFragment_42; with
     * no collaborator in the field or the arguments the base tag is used.
     */
    @NonNull
    @Override
    public String getUniqueTag() {
        // The stack asks a new page before its onCreate, so the coactor is read from the
        // arguments until then.
        DataTypes.ExternalCoactor coactor = externalCoactor;
        if (coactor == null && getArguments() != null) {
            coactor = (DataTypes.ExternalCoactor) getArguments().getSerializable("external_coactor");
        }
        if (coactor == null) {
            return super.getUniqueTag();
        } else {
            return getPageName() + "_" + coactor.getId();
        }
    }

    /**
     * Builds a new list with the search row first, unless search is hidden, followed by the items
     * sorted by the saved file sort. The sort is done in place on the caller's list. A null or
     * empty result leaves only the search row, which the adapter's isEmpty treats as empty.
     */
    private void showItems(List<BaseItem> items) {
        List list = new ArrayList<>();
        if (!isSearchHidden()) {
            list.add(new SearchElement(getContext().getString(R.string.search_files), R.drawable.vc_sort));
        }
        if (items != null && !items.isEmpty()) {
            Collections.sort(items, SettingProvider.getFileSort());
            list.addAll(items);
        }
        adapter.setItems(list);
    }

    @Override
    public void onItemsRemoved(BaseItem... items) {
        for (BaseItem item : items) {
            adapter.removeItem(item);
        }
    }

    @Override
    protected String getPageName() {
        return CollabExternalFolderFragment.class.getSimpleName();
    }

    /**
     * Always false here, so the search row is added unless a subclass overrides this.
     */
    public boolean isSearchHidden() {
        return false;
    }

    public ItemEventProcesser getItemEventProcessor() {
        return itemEventProcesser;
    }

    /**
     * A selection change rebinds the action bar with the stored manager; a null manager only
     * reaches the base class.
     */
    @Override
    public void onSelectionChanged() {
        bindActionLayoutManager(actionManager);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result handling is passed to the processor after the base class has seen it.
        itemEventProcesser.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // Without arguments the collaborator stays null, and the dereference on the next line
            // then fails.
            this.externalCoactor = (DataTypes.ExternalCoactor) arguments.getSerializable("external_coactor");
        }
        // Enterprise is preferred over user, matching the choice made in the loader and the title
        // bar.
        spaceLocation = new SpaceLocation(this.externalCoactor.enterprise != null ? new SpaceType(this.externalCoactor.enterprise) : new SpaceType(this.externalCoactor.user));

        // Sets the marked flag before the action bar reads isMarked to pick the mark icon.
        markCurrentItem();

        // The loading indicator is cleared unless the result came from cache and is empty: for
        // example, an empty cache keeps it showing until the remote result arrives, while a
        // non-empty cache clears it at once. The list is redrawn in every case.
        dataObtainer = new ExternalDataObtainer(this, externalCoactor) {

            @Override
            public void onLoadFinished(boolean isFromCache, List<BaseItem> items) {
                refreshLayout.setRefreshing(false);
                recyclerView.setVisibility(View.VISIBLE);
                if (!isFromCache || (items != null && !items.isEmpty())) {
                    pageContainer.setIsLoading(false);
                }
                showItems(items);
            }

        };

        itemEventProcesser = new ItemEventProcesser(this, this);
        // The presenter is stored in the field and handed to the processor in one step, so both
        // refer to the same instance.
        itemEventProcesser.setBookMarkPresenter(bookMarkPresenter = new BookMarkPresenter(this, this));
        itemEventProcesser.setItemCopyMoveEventProcessor(new ItemCopyMoveEventProcessor(this));
        // The fragment arguments are passed on so the processor can act on any created file they
        // carry.
        itemEventProcesser.handleCreatedFile(getArguments());
    }

    /**
     * Checks the enterprise first, else the user, and copies whether BookMarkService holds it into
     * that object's marked flag; with neither set nothing changes.
     */
    private void markCurrentItem() {
        if (this.externalCoactor.enterprise != null) {
            this.externalCoactor.enterprise.setMarked(BookMarkService.getInstance().containsEnterprise(this.externalCoactor.enterprise));
        } else if (this.externalCoactor.user != null) {
            this.externalCoactor.user.setMarked(BookMarkService.getInstance().containsUser(this.externalCoactor.user));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    /**
     * Abstract: the fragment supplies onLoadFinished. The cache read and the remote fetch are both
     * keyed by the enterprise's SpaceType when the enterprise is set, otherwise by the user's.
     */
    static abstract class ExternalDataObtainer extends TaskDataObtainer<List<BaseItem>> {
        DataTypes.ExternalCoactor coactor;

        public ExternalDataObtainer(BasePageInterface pageInterface, DataTypes.ExternalCoactor coactor) {
            super(pageInterface);
            this.coactor = coactor;
        }

        @Override
        public Object loadCachedItems() {
            return getCachedItems();
        }

        @Override
        public Object loadRemoteItems() {
            return fetchRemoteItems();
        }

        public List<BaseItem> getCachedItems() {
            return FileFolderService.getInstance().getCollabExternalFolder((coactor.enterprise != null ? new SpaceType(coactor.enterprise) : new SpaceType(coactor.user)));
        }

        /**
         * Sends the enterprise id and the user id, with 0 for whichever is absent. A failed
         * request goes to handleException and yields null; a successful one updates the cache with
         * the fetched items before returning them.
         */
        public List<BaseItem> fetchRemoteItems() {
            DataTypes.FolderItemBundle bundle = null;
            try {
                bundle = NetEngine.request(FileFolderApi.getExternalCollabFolders(
                        coactor.enterprise != null ? coactor.enterprise.id : 0,
                        coactor.user != null ? coactor.user.getId() : 0)).execute();
            } catch (Exception e) {
                handleException(e);
            }
            List<BaseItem> result = null;
            if (bundle != null) {
                result = bundle.getItems();
                FileFolderService.getInstance().updateExternalCollabCache(result, (coactor.enterprise != null ? new SpaceType(coactor.enterprise) : new SpaceType(coactor.user)));
            }
            return result;
        }
    }

}
