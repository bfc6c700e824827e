/*
 * Shows the user's downloaded (offline) files in a pull-to-refresh list with per-row menus, swipe
 * menus, multi-select batch actions and bookmark redraws. onCreate builds the data obtainer, the
 * item event processor with its bookmark, offline and copy/move helpers, and the multi-select
 * presenter, then registers for offline events under the page name; onDestroy unregisters with the
 * same key. createContentView binds the views and wires the adapter, which needs the multi-select
 * presenter from onCreate. Most download, cancel and bookmark callbacks edit the adapter inside
 * runOnUiThread. Every insert, remove or full change of the adapter rebuilds the action bar, so
 * the multi-select icon follows whether the list is empty.
 */
package com.cybezo.folderlist.offline;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.cybezo.CybezoRedirector;
import com.cybezo.anim.DropdownMenuMaker;
import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.actionbar.actions.Action;
import com.cybezo.base.actionbar.actions.ActionIconBeen;
import com.cybezo.base.actionbar.listener.OnActionIconClickListener;
import com.cybezo.base.analysis.AnalysisManager;
import com.cybezo.base.analysis.EventType;
import com.cybezo.base.common.Blankpage;
import com.cybezo.base.common.MenuItemBean;
import com.cybezo.base.common.swipedelegate.OnSwipeMenuClickListener;
import com.cybezo.base.dialog.SimpleDialogBuilder;
import com.cybezo.base.dialog.bottomsliding.listener.MenuItemClickListener;
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.base.framework.EmptyableListDelegationAdapter;
import com.cybezo.base.framework.dataObtainer.TaskDataObtainer;
import com.cybezo.copymove.ItemCopyMoveEventProcessor;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.ext.annotations.ViewBind;
import com.cybezo.ext.annotations.ViewBinder;
import com.cybezo.folderlist.PermissionsManager;
import com.cybezo.folderlist.adapters.delegates.OfflineItemDelegate;
import com.cybezo.folderlist.callback.IItemEventUpdate;
import com.cybezo.folderlist.common.ItemEventProcesser;
import com.cybezo.folderlist.folderpage.select.IMultiSelectMenuView;
import com.cybezo.folderlist.folderpage.select.IMultiSelectView;
import com.cybezo.folderlist.folderpage.select.MultiSelectPresenter;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.SpaceType;
import com.cybezo.model.bookmark.IBookMarkBean;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.transfer.NewOfflineItem;
import com.cybezo.model.user.UserInfo;
import com.cybezo.widget.optiondialog.OptionDialog;
import com.cybezo.widget.view.CustomRefreshLayout;
import com.cybezo.widget.view.PageContainer;
import com.cybezo.workbench.bookmark.BookMarkPresenter;
import com.cybezo.workbench.bookmark.view.IBookMarkView;
import com.cybezo.zjut.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OfflineFileListFragmentV2 extends BaseFragment implements IItemEventUpdate, IMultiSelectMenuView<NewOfflineItem>, IMultiSelectView<NewOfflineItem>, IOfflineListView, IBookMarkView {
    @ViewBind(id = R.id.list)
    RecyclerView recyclerView;
    /**
     * Shared by the callbacks below, which edit the list returned by getItems in place and then
     * send the matching notify call.
     */
    EmptyableListDelegationAdapter<NewOfflineItem> adapter;
    @ViewBind(id = R.id.refresh_layout)
    CustomRefreshLayout refreshLayout;
    /**
     * Started on visibility changes, on pull-to-refresh and from refreshList, always with the
     * arguments (false, true).
     */
    TaskDataObtainer dataObtainer;
    ItemEventProcesser itemEventProcesser;
    /**
     * Kept in its own field so the cancel dialogs and the observe/unobserve calls can reach it
     * directly.
     */
    OfflineEventPresenter offlineEventPresenter;
    @ViewBind(id = R.id.page_content)
    PageContainer pageContainer;
    MultiSelectPresenter<NewOfflineItem> multiSelectPresenter;
    /**
     * Last non-null manager passed to bindActionLayoutManager; while it is still null, rebinds
     * from the adapter observer and select-mode changes return at once.
     */
    ActionLayoutManager actionLayoutManager;

    @Override
    protected View createContentView(@NonNull LayoutInflater inflater, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.common_recyclerview_loading_layout_v2, null);
        contentView.setBackgroundResource(R.color.page_background_default);
        // Must run before initList, which uses the recyclerView, refreshLayout and pageContainer
        // fields that this binding fills in.
        ViewBinder.bind(this, contentView);
        initList();
        return contentView;
    }

    /**
     * RecyclerView adapters must be changed on the main thread, so the clear is posted there.
     */
    public void clearItems() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.setItems(null);
            }
        });
    }

    @Override
    public void onPageVisibilityChanged(boolean isVisibleToUser, Bundle arguments) {
        super.onPageVisibilityChanged(isVisibleToUser, arguments);
        if (isVisibleToUser) {
            refreshList();
        }
        dataObtainer.startLoad(false, true);
    }

    @Override
    public void onPageReload() {
        bindActionLayoutManager(actionLayoutManager);
    }

    @Override
    public void bindActionLayoutManager(final ActionLayoutManager actionManager) {
        if (actionManager == null) {
            return;
        }
        actionLayoutManager = actionManager;
        if (multiSelectPresenter.isSelectMode()) {
            multiSelectPresenter.updateActionBar(actionManager, true);
        } else {
            actionManager.setParams(ActionLayoutManager.Params.newBuilder().setTitle(getActivityContext().getString(R.string.menu_downloaded_files)).setTitleClickable(true).setTitleIcon(R.drawable.vector_arrow_down).setOnTitleClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // The arrow points up while the dropdown is open; onDismiss turns it back
                    // down, while onShow and onCancel do nothing.
                    actionManager.setTitleIcon(R.drawable.vector_arrow_up);
                    ArrayList<Serializable> extras = new ArrayList<>();
                    // Tells the dropdown that the current space is the offline space.
                    extras.add(new SpaceType(SpaceType.Type.offline_space));
                    DropdownMenuMaker.getInstance().show(getActivityContext(), getFragmentManager(), actionManager.getTitleView(), extras, new OptionDialog.OnDialogStateChangeListener() {
                        @Override
                        public void onShow() {

                        }

                        @Override
                        public void onDismiss() {
                            actionManager.setTitleIcon(R.drawable.vector_arrow_down);
                        }

                        @Override
                        public void onCancel() {

                        }

                    });
                }
            }).addActionIcon(new ActionIconBeen(R.drawable.vector_action_multiple_choice, Action.multi_select, getString(R.string.multiple_select))).setOnActionIconClickListener(new OnActionIconClickListener() {
                @Override
                public void onActionIconClick(View v, ActionIconBeen data) {
                    if (data.action == Action.multi_select) {
                        multiSelectPresenter.enterSelectMode();
                    }
                }
            }).build());
            // Multi-select is only available when the list has items
            actionManager.setActionEnabled(Action.multi_select, this.adapter == null || this.adapter.isEmpty() ? false : true);
        }
    }

    @Override
    public void onMenuItemClick(MenuItemBean item, List<NewOfflineItem> items) {
        if (getString(R.string.send_review).equals(item.text)) {
            itemEventProcesser.sendToReview(getActivity(), toBaseItems(items));
        } else if (getString(R.string.cancel_offline).equals(item.text) && items != null) {
            // Cancelling unwraps each selected entry's FileItem so a single confirmation covers
            // the whole batch.
            List<FileItem> fileItems = new ArrayList<>();
            for (NewOfflineItem offlineItem : items) {
                fileItems.add(offlineItem.fileItem);
            }
            confirmCancelOfflineItems(fileItems);
        }
    }

    /**
     * Only the positive button cancels; either button first dismisses the dialog. Shares the
     * "cancel_dialog" tag with the batch version.
     */
    private void confirmCancelOffline(final FileItem item) {
        SimpleDialogBuilder.builder().message(getString(R.string.confirm_cancel_offline_or_not)).positiveText(getString(R.string.ok)).negativeText(getString(R.string.cancel)).clickListener(new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                dialog.dismiss();
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    offlineEventPresenter.cancelOffline(item);
                }
            }
        }).build().show(getActivityContext().getSupportFragmentManager(), "cancel_dialog");
    }

    /**
     * After one confirmation, cancelOffline is called once per file in list order; e.g. three
     * selected files give three calls.
     */
    private void confirmCancelOfflineItems(final List<FileItem> items) {
        SimpleDialogBuilder.builder().message(getString(R.string.confirm_cancel_offline_or_not)).positiveText(getString(R.string.ok)).negativeText(getString(R.string.cancel)).clickListener(new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                dialog.dismiss();
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    for (FileItem item : items) {
                        offlineEventPresenter.cancelOffline(item);
                    }
                }
            }
        }).build().show(getActivityContext().getSupportFragmentManager(), "cancel_dialog");
    }


    @Override
    public void onBookMarkChanged(final IBookMarkBean data, boolean success) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (data instanceof BaseItem) {
                    List<NewOfflineItem> items = adapter.getItems();
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).fileItem.equals(data)) {
                            adapter.notifyItemChanged(i);
                            break;
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onDownloadStarted(NewOfflineItem item) {

    }

    @Override
    public void onDownloadFailed(NewOfflineItem item, final Exception e) {

    }

    @Override
    public void onDownloadCancelled(final NewOfflineItem item) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                multiSelectPresenter.setSelectMode(false);
                final List<NewOfflineItem> items = adapter.getItems();
                int index = items.indexOf(item);
                if (index >= 0) {
                    items.remove(index);
                    adapter.notifyItemRemoved(index);
                }
            }
        });
    }

    @Override
    public void onDownloadFinished(final NewOfflineItem item) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final List<NewOfflineItem> items = adapter.getItems();
                // Replace the existing entry for the same file, otherwise insert it at the top
                for (int i = 0; i < items.size(); i++) {
                    if (item.fileItem.equals(items.get(i).fileItem)) {
                        items.set(i, item);
                        adapter.notifyItemChanged(i);
                        return;
                    }
                }
                // A new file goes to the top, e.g. a list of 3 becomes 4 with the new file at
                // position 0.
                items.add(0, item);
                adapter.notifyItemInserted(0);
            }
        });
    }

    @Override
    public void onLoadFinished() {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void showItems(final List<NewOfflineItem> items) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.setItems(items);
            }
        });
    }

    @Override
    public void onSelectModeChanged(boolean isSelectionMode) {
        bindActionLayoutManager(actionLayoutManager);
    }

    /**
     * Removes the offline row for each changed file. Non-FileItems are skipped, a null array is
     * ignored, and the lookup happens before each removal is posted. E.g. one folder and two
     * listed files post two removals, each also leaving select mode.
     */
    public void onItemsChanged(BaseItem... items) {
        if (items == null) {
            return;
        }
        for (BaseItem targetItem : items) {
            if (!(targetItem instanceof FileItem)) {
                continue;
            }
            final NewOfflineItem item = findOfflineItem((FileItem) targetItem);
            if (item != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        multiSelectPresenter.setSelectMode(false);
                        List<NewOfflineItem> items = adapter.getItems();
                        int index = items.indexOf(item);
                        if (index >= 0) {
                            items.remove(index);
                            adapter.notifyItemRemoved(index);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onItemsRemoved(BaseItem... items) {
        for (BaseItem targetItem : items) {
            NewOfflineItem item = findOfflineItem((FileItem) targetItem);
            if (item != null) {
                adapter.removeItem(item);
            }
        }
    }

    @Override
    public void onItemsUpdated(BaseItem... items) {

    }

    @Override
    protected String getPageName() {
        // Also used as the key for observeOffline and unobserveOffline, so both calls must keep
        // getting the same value.
        return OfflineFileListFragmentV2.class.getSimpleName();
    }

    /**
     * Posts the same load that pull-to-refresh starts.
     */
    public void refreshList() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dataObtainer.startLoad(
                        false, true);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalysisManager.onEvent(getContext(), EventType.Enter_Into_Offline);
        dataObtainer = new OfflineDataObtainer(this, this);
        itemEventProcesser = new ItemEventProcesser(this, this);
        itemEventProcesser.setBookMarkPresenter(new BookMarkPresenter(this, this));
        itemEventProcesser.setOfflineEventPresenter(offlineEventPresenter = new OfflineEventPresenter(this, this));
        itemEventProcesser.setItemCopyMoveEventProcessor(new ItemCopyMoveEventProcessor(this));
        multiSelectPresenter = new MultiSelectPresenter<>(this, NewOfflineItem.class);
        multiSelectPresenter.setSelectView((IMultiSelectView) this);
        multiSelectPresenter.setMenuView((IMultiSelectMenuView) this);
        offlineEventPresenter.observeOffline(getPageName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops observing with the same page-name key used in onCreate.
        offlineEventPresenter.unobserveOffline(getPageName());
    }

    @Override
    public MenuItemBean[] getMenuItems(List<NewOfflineItem> items) {
        Context context = getContext();
        int colorNormal = ContextCompat.getColor(context, R.color.multi_menu_text_normal);
        int colorDisable = ContextCompat.getColor(context, R.color.multi_menu_text_disable);
        List<MenuItemBean> menuItems = new ArrayList<>();
        UserInfo user = AppDataCache.getUserInfo();
        if (!user.isPersonal_user() && user.isReviewEnable()) {
            menuItems.add(new MenuItemBean(getString(R.string.send_review)).setTextColor(colorNormal, colorDisable).setEnable(PermissionsManager.allDownloadableFiles(toBaseItems(items))));
        }
        menuItems.add(new MenuItemBean(getString(R.string.cancel_offline)).setTextColor(colorNormal, colorDisable).setEnable(items != null && !items.isEmpty()));
        return menuItems.toArray(new MenuItemBean[menuItems.size()]);
    }

    /**
     * Unwraps each entry's FileItem, keeping the order; the list must not be null, since the
     * for-each loop would throw.
     */
    private List<BaseItem> toBaseItems(List<NewOfflineItem> items) {
        List<BaseItem> baseItems = new ArrayList<>();
        for (NewOfflineItem item : items) {
            baseItems.add(item.fileItem);
        }
        return baseItems;
    }

    @Override
    public void onStop() {
        super.onStop();
        multiSelectPresenter.setSelectMode(false);
    }

    @Override
    public boolean onBackPressed() {
        if (multiSelectPresenter.onBackPressed()) {
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * One adapter is shared by the RecyclerView, the multi-select presenter and the page
     * container, which shows the blank page when there are no items.
     */
    private void initList() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                dataObtainer.startLoad(false, true);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new ListDividerItemDecoration(getActivity()));
        adapter = new EmptyableListDelegationAdapter<>();
        multiSelectPresenter.bindAdapter(adapter);
        recyclerView.setAdapter(adapter);
        pageContainer.bindAdapter(adapter);
        pageContainer.setEmptyPage(Blankpage.create(getActivity(), R.drawable.vector_blank_no_file, getString(R.string.blank_offline_file)));
        // Only full changes, inserts and removes rebuild the bar; notifyItemChanged calls, as in
        // bookmark redraws or replaced downloads, leave it as it is.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                bindActionLayoutManager(actionLayoutManager);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                bindActionLayoutManager(actionLayoutManager);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                bindActionLayoutManager(actionLayoutManager);
            }
        });
        // The delegate gets three listeners: open previews the file, a tap shows the item menu,
        // and the swipe menu handles row actions.
        OfflineItemDelegate offlineItemDelegate = new OfflineItemDelegate(getContext());
        offlineItemDelegate.setMultiSelectPresenter(multiSelectPresenter);
        final OnSwipeMenuClickListener<NewOfflineItem> swipeMenuClickListener = new OnSwipeMenuClickListener<NewOfflineItem>() {
            @Override
            public void onSwipeMenuClick(View view, String title, NewOfflineItem data, int position) {
                // Cancel offline always goes through the confirmation dialog; any other title goes
                // to handleMenuAction with the row's file.
                if (getString(R.string.cancel_offline).equals(title)) {
                    confirmCancelOffline(data.fileItem);
                } else {
                    itemEventProcesser.handleMenuAction(data.fileItem, title);
                }
            }
        };
        offlineItemDelegate.setItemOpenListener(new ItemClickListener<NewOfflineItem>() {
            @Override
            public void onItemClick(View view, NewOfflineItem data, int tag) {
                // The preview is opened with the offline space's database type.
                CybezoRedirector.previewFile(getActivityContext(), data.fileItem, false, null, new SpaceType(SpaceType.Type.offline_space).getDbType());
            }
        });
        offlineItemDelegate.setItemClickListener(new ItemClickListener<NewOfflineItem>() {
            @Override
            public void onItemClick(View view, final NewOfflineItem data, int position) {
                itemEventProcesser.showItemMenu(data.fileItem, new MenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(MenuItemBean menu, View view, int position) {
                        if (getString(R.string.cancel_offline).equals(menu.text)) {
                            confirmCancelOffline(data.fileItem);
                        } else {
                            itemEventProcesser.handleMenuAction(data.fileItem, menu.text);
                        }
                    }
                });
            }
        });
        offlineItemDelegate.setSwipeMenuClickListener(swipeMenuClickListener);
        adapter.addDelegate(offlineItemDelegate);
    }

    /**
     * Scans the adapter's rows in order and returns the first whose fileItem equals the argument,
     * or null when none does.
     */
    private NewOfflineItem findOfflineItem(FileItem item) {
        for (NewOfflineItem temp : adapter.getItems()) {
            if (item.equals(temp.fileItem)) {
                return temp;
            }
        }
        return null;
    }
}
