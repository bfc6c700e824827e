package com.cybezo.folderlist.common;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.cybezo.base.framework.BaseFragment;
import com.cybezo.difflist.AdapterDelegate;
import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.folderlist.adapters.FileListAdapterNew;
import com.cybezo.folderlist.callback.IItemEventUpdate;
import com.cybezo.model.item.BaseItem;
import com.cybezo.widget.view.CustomRefreshLayout;
import com.cybezo.widget.view.PageContainer;
import com.cybezo.zjut.R;

import java.util.ArrayList;

/**
 * A page listing files and folders: the rows its delegates show, in a FileListAdapterNew, under
 * pull to refresh, with the loading and blank pages of a PageContainer. Subclasses load the items
 * in loadData and hand them to the adapter, then call onDataLoaded (or onLoadError). Item events
 * of the page's actions update the rows.
 */
public abstract class FileListNewFragment extends BaseFragment implements IItemEventUpdate {
    protected FileListAdapterNew adapter;
    protected RecyclerView recyclerView;
    protected PageContainer pageContainer;
    protected CustomRefreshLayout refreshLayout;

    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_recyclerview_loading_layout_v2, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        pageContainer = (PageContainer) view.findViewById(R.id.page_content);
        refreshLayout = (CustomRefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setLoadEnable(false);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(false, true);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new ListDividerItemDecoration(getActivity()));
        adapter = createAdapter();
        ArrayList<AdapterDelegate> delegates = new ArrayList<>();
        registerDelegates(delegates);
        for (AdapterDelegate delegate : delegates) {
            adapter.addDelegate(delegate);
        }
        recyclerView.setAdapter(adapter);
        pageContainer.bindAdapter(adapter);
        pageContainer.setIsLoading(true);
        return view;
    }

    /**
     * A list with the search row.
     */
    protected FileListAdapterNew createAdapter() {
        return new FileListAdapterNew(getActivity(), true);
    }

    protected abstract void registerDelegates(ArrayList<AdapterDelegate> delegates);

    /**
     * Loads the items from the local cache, from the server, or both (cached ones first).
     */
    protected abstract void loadData(boolean fromCache, boolean fromNet);

    /**
     * The items are in the adapter: the list shows them and the loading ends.
     */
    protected void onDataLoaded() {
        adapter.notifyDataSetChanged();
        updatePageState(false, adapter.isEmpty());
    }

    /**
     * The load failed: the loading ends and the user is told. True when the error is taken care
     * of.
     */
    protected boolean onLoadError(Throwable throwable) {
        updatePageState(false, adapter.isEmpty());
        return handleException(throwable);
    }

    protected void updatePageState(boolean loading, boolean empty) {
        refreshLayout.setRefreshing(false);
        pageContainer.setIsLoading(loading);
        pageContainer.setIsEmpty(empty);
    }

    @Override
    public void onItemsAdded(final BaseItem... items) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (BaseItem item : items) {
                    adapter.addItem(item);
                }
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
    public void onItemsRemoved(final BaseItem... items) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (BaseItem item : items) {
                    adapter.removeItem(item);
                }
            }
        });
    }
}
