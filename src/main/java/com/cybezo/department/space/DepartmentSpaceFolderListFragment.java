/*
 * Shows one department's space: its sub-departments followed by its files and folders, with a
 * search row, a sort menu, swipe menus and optional multi-select driven by a parent fragment.
 * onCreate reads the department and builds the event processor and bookmark presenter,
 * createContentView wires the adapter and its delegates, and each visibility change, refresh or
 * re-sort calls loadFolderData. That method merges a department stream and a folder-item stream
 * into DepartInfoAndFolder values, which FolderDataObserver binds to the adapter. The
 * package-private fields are shared state that the small listener and function classes beside it
 * read and write, so those fields must be set before the listeners run.
 */
package com.cybezo.department.space;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.cybezo.base.common.Blankpage;
import com.cybezo.base.common.MenuItemBean;
import com.cybezo.base.dialog.bottomsliding.listener.MenuItemOperateInterface;
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.base.framework.CustomScheduler;
import com.cybezo.base.list.DividerElementDelegate;
import com.cybezo.base.tab.TabLayoutManager;
import com.cybezo.base.tab.TabPageInterface;
import com.cybezo.copymove.ItemCopyMoveEventProcessor;
import com.cybezo.department.adapter.DepartmentChildrenAndFoldersAdapter;
import com.cybezo.department.delegate.DepartmentSpaceItemDelegate;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.ext.annotations.ViewBind;
import com.cybezo.ext.annotations.ViewBinder;
import com.cybezo.folderlist.adapters.delegates.FileItemDelegate;
import com.cybezo.folderlist.adapters.element.SearchElementDelegate;
import com.cybezo.folderlist.callback.IItemEventUpdate;
import com.cybezo.folderlist.common.ItemEventProcesser;
import com.cybezo.folderlist.folderpage.select.IMultiSelectMenuView;
import com.cybezo.folderlist.folderpage.select.IMultiSelectView;
import com.cybezo.folderlist.folderpage.select.MultiSelectManageInterface;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.model.SpaceType;
import com.cybezo.model.bookmark.IBookMarkBean;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.department.Department;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.sort.BaseItemSort;
import com.cybezo.widget.view.CustomRefreshLayout;
import com.cybezo.widget.view.PageContainer;
import com.cybezo.workbench.bookmark.BookMarkPresenter;
import com.cybezo.workbench.bookmark.view.IBookMarkView;
import com.cybezo.zjut.R;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class DepartmentSpaceFolderListFragment extends BaseFragment implements MenuItemOperateInterface,
        TabPageInterface, IItemEventUpdate, IMultiSelectMenuView<BaseItem>, IMultiSelectView<BaseItem>, IBookMarkView {
    /**
     * Filled by ViewBinder.bind in createContentView, like the two views below; null before the
     * view exists.
     */
    @ViewBind(id = R.id.page_content)
    PageContainer pageContainer;
    @ViewBind(id = R.id.list)
    RecyclerView recyclerView;
    @ViewBind(id = R.id.refresh_layout)
    CustomRefreshLayout refreshLayout;
    /**
     * Read from the arguments in onCreate; it is the location for menus, the folder query and the
     * department cache.
     */
    protected Department department;
    protected ItemEventProcesser eventProcesser;
    /**
     * Created in createContentView, so listeners and observers that touch it need the view to
     * exist.
     */
    DepartmentChildrenAndFoldersAdapter adapter;
    BookMarkPresenter bookMarkPresenter;
    private DepartmentSpaceItemDelegate itemDelegate;
    private ListAdapterDelegate<BaseItem> fileDelegate;
    /**
     * Current file sort. It is seeded from the saved setting in onCreate, replaced by a server
     * sort in FolderDataLoader or by the sort menu, and applied to folder items by
     * FilterFoldersFunction; null keeps the loaded order.
     */
    BaseItemSort sort;

    @Override
    public void onPageReload() {

    }

    /**
     * The value is copied into the adapter once, in createContentView, so a subclass must decide
     * it before the view is created.
     */
    public boolean isSelectEnabled() {
        return false;
    }

    public ItemEventProcesser getEventProcesser() {
        return eventProcesser;
    }

    @Override
    public CharSequence getTabTitle() {
        return getString(R.string.my_department_file);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        eventProcesser.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent fragment, if there is one, must implement MultiSelectManageInterface or the
        // cast throws ClassCastException. With no parent, the manager stays null and multi-select
        // is unavailable.
        multiSelectManager = (MultiSelectManageInterface) getParentFragment();
        if (multiSelectManager != null) {
            multiSelectManager.getMultiSelectPresenter().setSelectView((IMultiSelectView) this);
            multiSelectManager.getMultiSelectPresenter().setMenuView((IMultiSelectMenuView) this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold a Department under the key department; every later load uses its
        // id.
        department = (Department)getArguments().getSerializable("department");
        eventProcesser = new ItemEventProcesser(this, this);
        eventProcesser.setItemCopyMoveEventProcessor(new ItemCopyMoveEventProcessor(this));
        bookMarkPresenter = new BookMarkPresenter(this, this);
        eventProcesser.setBookMarkPresenter(bookMarkPresenter);
        // Starts from the sort last saved for department spaces; a sort sent by the server
        // replaces it on a network load.
        sort = SettingProvider.getFileSort(SpaceType.Type.department_space);
    }

    /**
     * Set in onAttach from the parent fragment. Every use is guarded by a null check, because a
     * page without such a parent has no multi-select.
     */
    MultiSelectManageInterface<BaseItem> multiSelectManager;

    @Override
    protected View createContentView(@NonNull LayoutInflater inflater, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_recyclerview_loading_layout_v2, null);
        // Binding must come first, because the ViewBind fields are used on the following lines.
        ViewBinder.bind(this, view);
        refreshLayout.setOnRefreshListener(new RefreshListener(this));
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        recyclerView.addItemDecoration(new ListDividerItemDecoration(inflater.getContext()));
        adapter = new DepartmentChildrenAndFoldersAdapter(getActivity());
        adapter.setSelectEnabled(isSelectEnabled());
        // Runs after onAttach has set multiSelectManager, so createFileDelegate can pass the
        // presenter to the file delegate.
        setupAdapter(adapter);
        recyclerView.setAdapter(adapter);
        pageContainer.bindAdapter(adapter);
        pageContainer.setEmptyPage(Blankpage.create(getActivity(), R.drawable.vector_blank_no_folder, getString(R.string.blank_folder)));
        if (multiSelectManager != null) {
            multiSelectManager.getMultiSelectPresenter().bindAdapter(adapter);
        }
        return view;
    }

    @Override
    public void onMenuItemClick(MenuItemBean item, List<BaseItem> seletedItems) {
        // Actions are matched by their localized label, so these strings must equal the text on
        // the menu items; any other label does nothing.
        if (getString(R.string.delete).equals(item.text)) {
            eventProcesser.confirmDeleteItems(seletedItems);
        } else if (getString(R.string.copy).equals(item.text)) {
            ItemCopyMoveEventProcessor.verifyAndCopyMove(this, seletedItems);
        } else if (getString(R.string.move).equals(item.text)) {
            ItemCopyMoveEventProcessor.checkDeleteAndCopyMove(this, seletedItems);
        }
    }


    /**
     * Subclasses may override this or the create methods it calls. itemDelegate must be assigned
     * here because onSelectModeChanged uses it.
     */
    protected void setupAdapter(DepartmentChildrenAndFoldersAdapter adapter) {
        itemDelegate = createItemDelegate();
        fileDelegate = createFileDelegate();
        adapter.addDelegate(itemDelegate);
        adapter.addDelegate(fileDelegate);
        adapter.addDelegate(new DepartmentFolderDelegate(this, getContext()));
        adapter.addDelegate(new DividerElementDelegate(getActivity()));
        SearchElementDelegate searchDelegate = createSearchDelegate();
        searchDelegate.setOnItemClickListener(new SearchClickListener(this));
        searchDelegate.setOnSortClickListener(new SortButtonClickListener(this));
        adapter.addDelegate(searchDelegate);
    }

    protected SearchElementDelegate createSearchDelegate() {
        return new SearchElementDelegate(getActivity());
    }

    protected DepartmentSpaceItemDelegate createItemDelegate() {
        DepartmentSpaceItemDelegate delegate = new DepartmentSpaceItemDelegate(getActivity());
        delegate.setOnItemClickListener(new DepartmentClickListener(this));
        delegate.setMenuClickListener(new DepartmentMenuClickListener(this));
        return delegate;
    }

    /**
     * The presenter is passed only when a manager exists. The more button opens the item's operate
     * menu, and a row tap opens only folders.
     */
    protected ListAdapterDelegate<BaseItem> createFileDelegate() {
        FileItemDelegate delegate = new FileItemDelegate(getContext());
        if (multiSelectManager != null) {
            delegate.setMultiSelectPresenter(multiSelectManager.getMultiSelectPresenter());
        }
        delegate.setOnMoreClickListener(new FileItemClickListener(this));
        delegate.setOnItemClickListener(new FolderClickListener(this));
        delegate.setOnSwipeMenuClickListener(new FileMenuClickListener(this));
        return delegate;
    }


    @Override
    public void onBookMarkChanged(IBookMarkBean item, boolean isSyn) {
        // The row refresh touches the adapter, so it is posted to the UI thread.
        runOnUiThread(new BookMarkChangedRunnable(this, item));
    }

    @Override
    public void onPageVisibilityChanged(boolean isVisibleToUser, Bundle data) {
        super.onPageVisibilityChanged(isVisibleToUser, data);
        // On becoming visible, the page shows its loading state, hides the list until
        // FolderDataObserver reveals it, and loads with isFirstLoading true. On hiding, it still
        // reloads, with isFirstLoading false.
        if (isVisibleToUser) {
            pageContainer.setIsLoading(true);
            pageContainer.setIsEmpty(false);
            recyclerView.setVisibility(View.GONE);
            loadFolderData(true, true);
        } else {
            loadFolderData(true, false);
        }
    }

    @Override
    public void onItemsRemoved(BaseItem... items) {
        // Unlike addItemsOnUiThread, these adapter callbacks run on the calling thread.
        for (BaseItem item : items) {
            adapter.removeItem(item);
        }
    }

    @Override
    public boolean handleMenuItemClick(MenuItemBean item, View anchorView, Object data) {
        // Returns true only when the event processor reports the action handled. BaseItem data
        // gets item actions, Department data gets create actions at that department's location,
        // and any other data falls through to false.
        if (data != null) {
            if (data instanceof BaseItem) {
                if (eventProcesser.handleMenuAction((BaseItem) data, item.text)) {
                    return true;
                }
            } else if (data instanceof Department) {
                if (eventProcesser.handleCreateMenuAction(new SpaceLocation((Department) data), item.text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public MenuItemBean[] getMenuItems(List<BaseItem> selectedItems) {
        // The menu is built for this page's department, not for each selected item's location.
        return eventProcesser.buildMenuItems(new SpaceLocation(department), selectedItems);
    }

    @Override
    public void onSelectModeChanged(boolean isOpened) {
        // Department-row swipe menus are off for as long as select mode is open. itemDelegate must
        // already exist from setupAdapter.
        itemDelegate.setSwipeEnabled(!isOpened);
    }

    @Override
    public void onItemsUpdated(BaseItem... items) {
        for (BaseItem item : items) {
            adapter.updateItem(item);
        }
    }

    public void addItemsOnUiThread(BaseItem... items) {
        runOnUiThread(new AddItemsRunnable(this, items));
    }

    public void updateTabLayout(boolean forceRefresh) {
        TabLayoutManager.refreshTab(this, forceRefresh);
    }

    @Override
    public void onItemsAdded(BaseItem... items) {
        for (BaseItem item : items) {
            adapter.addItem(item);
        }
    }

    @Override
    protected String getPageName() {
        return DepartmentSpaceFolderListFragment.class.getSimpleName();
    }

    @Override
    public boolean onBackPressed() {
        // Back first closes multi-select if the presenter consumes it; otherwise the base fragment
        // decides.
        if (multiSelectManager != null && multiSelectManager.getMultiSelectPresenter().onBackPressed()) {
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * The two flags reach only FolderDataLoader.load. Callers pass (true, true) on becoming
     * visible, (true, false) on hiding or re-sorting, and (false, true) on pull-to-refresh.
     */
    void loadFolderData(boolean isRefresh, boolean isFirstLoading) {
        Observable load = Observable.create(new LoadDepartmentsOnSubscribe(this))
                .subscribeOn(Schedulers.io())
                .map(new DepartmentSortFunction(this));
        SpaceType type = new SpaceType(department);
        Observable folderQuery = new FolderDataLoader(this, type)
                .load(isRefresh, isFirstLoading)
                .subscribeOn(Schedulers.io())
                .map(new FilterFoldersFunction(this));
        // combineLatest emits nothing until both streams have emitted once. After that it emits
        // again on each new list from either, so the cached and the fetched department lists each
        // cause a bind.
        Observable.combineLatest(load, folderQuery, new CombineDepartmentsFunction(this))
                .compose(CustomScheduler.applySchedulers(DepartmentSpaceFolderListFragment.this))
                .subscribe(new FolderDataObserver(this));
    }

}
