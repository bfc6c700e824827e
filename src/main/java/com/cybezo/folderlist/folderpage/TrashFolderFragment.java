/*
 * Shows the trash list and acts on one item at a time through a bottom menu. Each time the page
 * becomes visible, or is pulled to refresh, loadData fetches every trash item from the server
 * through a FolderDataObservable on an io thread and puts the items in the adapter; no cache is
 * read. A menu choice sends one request for that item. On success the row is taken out through
 * onItemsRemoved, without reloading the page.
 */
package com.cybezo.folderlist.folderpage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.cybezo.CybezoRedirector;
import com.cybezo.SlidingMenuFactory;
import com.cybezo.api.FileFolderApi;
import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.common.Blankpage;
import com.cybezo.base.common.MenuItemBean;
import com.cybezo.base.dialog.bottomsliding.BottomSlidingNewDialog;
import com.cybezo.base.dialog.bottomsliding.listener.MenuItemClickListener;
import com.cybezo.base.framework.CustomScheduler;
import com.cybezo.difflist.AdapterDelegate;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.ext.SimpleObserver;
import com.cybezo.folderlist.ItemMenuCreator;
import com.cybezo.folderlist.adapters.FileListAdapterNew;
import com.cybezo.folderlist.adapters.delegates.FileItemDelegate;
import com.cybezo.folderlist.common.FileListNewFragment;
import com.cybezo.folderlist.common.FolderDataObservable;
import com.cybezo.folderlist.common.ItemOperatorHelper;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.BaseItem;
import com.cybezo.net.scene.NetCallBack;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.net.scene.NetParams;
import com.cybezo.zjut.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.schedulers.Schedulers;

/**
 * The trash: the user's deleted files and folders, which can be restored or deleted for good
 * (the owner), or taken out of the user's trash (anyone else), from each item's menu.
 */
public class TrashFolderFragment extends FileListNewFragment {

    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        // The base class builds the views and sets pageContainer, so the trash's own blank page
        // can only be set after this call.
        View view = super.createContentView(inflater, savedInstanceState);
        pageContainer.setEmptyPage(Blankpage.create(getActivity(), R.drawable.vector_blank_no_file_folder, getString(R.string.blank_trash)));
        return view;
    }

    @Override
    protected FileListAdapterNew createAdapter() {
        // Passes false where the base class passes true for its list with the search row.
        return new FileListAdapterNew(getActivity(), false);
    }

    @Override
    public void bindActionLayoutManager(ActionLayoutManager actionLayoutManager) {
        super.bindActionLayoutManager(actionLayoutManager);
        // When null is passed, super still gets it, but no title is set.
        if (actionLayoutManager != null) {
            actionLayoutManager.setParams(ActionLayoutManager.Params.newBuilder().setTitle(getString(R.string.menu_trash)).build());
        }
    }

    @Override
    protected void registerDelegates(ArrayList<AdapterDelegate> delegates) {
        FileItemDelegate delegate = new FileItemDelegate(getContext());
        // Rows cannot be swiped, so every action comes through the more button's menu.
        delegate.setSwipeEnabled(false);
        delegate.setOnMoreClickListener(new ItemClickListener<BaseItem>() {
            @Override
            public void onItemClick(View view, BaseItem item, int position) {
                showItemMenu(item);
            }
        });
        delegates.add(delegate);
    }

    private void showItemMenu(final BaseItem item) {
        // The entries come from ItemMenuCreator for this item, so which of the cases below can
        // occur depends on what it builds.
        BottomSlidingNewDialog dialog = new SlidingMenuFactory(getContext()).createItemMenuDialog(item, ItemMenuCreator.buildBaseItemMenu(getContext(), item));
        dialog.setOnMenuItemClickListener(new MenuItemClickListener() {
            @Override
            public void onMenuItemClick(MenuItemBean menuItem, View view, int position) {
                // The server names items by typed id, so the single item is wrapped in a list to
                // reuse getItemTypeIds.
                String[] ids = ItemOperatorHelper.getItemTypeIds(Collections.singletonList(item));
                // Entries are told apart by their shown text, compared with the string resources;
                // an entry whose text matches none of the three cases does nothing here.
                if (getString(R.string.restore).equals(menuItem.text)) {
                    run(FileFolderApi.restoreItems(ids), item);
                } else if (getString(R.string.cleanTrash).equals(menuItem.text) || getString(R.string.delete_record).equals(menuItem.text)) {
                    run(FileFolderApi.deleteTrashItems(ids), item);
                } else if (getString(R.string.property).equals(menuItem.text)) {
                    CybezoRedirector.gotoItemProperty(getActivity(), item);
                }
            }
        });
        dialog.show(getActivityContext(), "trash_item_menu");
    }

    /**
     * The item leaves the trash once the server has done the action.
     */
    private void run(NetParams<DataTypes.SimpleResponse> params, final BaseItem item) {
        // Restore and delete react to success the same way: the row is removed, since after either
        // the item no longer belongs in the trash.
        NetEngine.request(params).enqueue(new NetCallBack<DataTypes.SimpleResponse>() {
            @Override
            public void onSuccess(DataTypes.SimpleResponse response) {
                // onItemsRemoved posts the removal to the UI thread, so it works from whatever
                // thread this callback runs on.
                onItemsRemoved(item);
            }

            @Override
            public void onFailure(Exception e) {
                handleException(e);
            }
        });
    }

    @Override
    public void onPageVisibilityChanged(boolean visible, Bundle data) {
        super.onPageVisibilityChanged(visible, data);
        // Reloads from the server on every return to the page, so the list reflects changes made
        // since the last visit.
        if (visible) {
            loadData(false, true);
        }
    }

    @Override
    protected void loadData(boolean fromCache, boolean fromNet) {
        // Because loadFromCache returns null, a call with fromCache true and fromNet false would
        // emit an empty list. Every call here passes false and true, so only the server path runs,
        // asking for 100 items at a time until the count the server reports is reached.
        new FolderDataObservable() {
            @Override
            public DataTypes.BaseItems loadFromNet(int offset, int count) throws IOException {
                return NetEngine.request(FileFolderApi.getTrashItems(offset, count)).execute();
            }

            @Override
            public List<? extends BaseItem> loadFromCache() {
                return null;
            }
        }.load(fromCache, fromNet).subscribeOn(Schedulers.io()).observeOn(CustomScheduler.mainThread(this))
                .subscribe(new SimpleObserver<List<? extends BaseItem>>() {
                    @Override
                    public void onNext(List<? extends BaseItem> items) {
                        super.onNext(items);
                        // The full server list replaces whatever the adapter held, including rows
                        // removed since the last load.
                        adapter.setItems(items, false);
                        // Ends the refresh spinner and the loading page, and shows the blank trash
                        // page when the list is empty.
                        onDataLoaded();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // The rows shown before stay, the page leaves its loading state, and the
                        // error goes to handleException.
                        onLoadError(e);
                    }
                });
    }
}
