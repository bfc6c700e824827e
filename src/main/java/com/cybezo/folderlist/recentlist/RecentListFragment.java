/*
 * Builds a list page whose rows come from the recent-use endpoint. createContentView binds the
 * views, wires one row delegate whose clicks open the item's operation menu through
 * ItemEventProcesser, links the adapter to the page container for the empty page, and starts the
 * first load. Pull-to-refresh runs the same load. The refresh spinner is stopped on the UI thread
 * after both success and failure.
 */
package com.cybezo.folderlist.recentlist;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.cybezo.api.FileFolderApi;
import com.cybezo.base.common.Blankpage;
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.base.framework.EmptyableListDelegationAdapter;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.ext.annotations.ViewBind;
import com.cybezo.ext.annotations.ViewBinder;
import com.cybezo.folderlist.adapters.delegates.RecentUseDelegate;
import com.cybezo.folderlist.common.ItemEventProcesser;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.RecentItem;
import com.cybezo.net.scene.NetCallBack;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.widget.view.CustomRefreshLayout;
import com.cybezo.widget.view.PageContainer;
import com.cybezo.zjut.R;

/**
 * The files the user used lately, newest first (CybezoRedirector.openRecentUse); a row's more
 * button opens the item's menu.
 */
public class RecentListFragment extends BaseFragment {
    @ViewBind(id = R.id.list)
    RecyclerView recyclerView;
    @ViewBind(id = R.id.refresh_layout)
    CustomRefreshLayout refreshLayout;
    @ViewBind(id = R.id.page_content)
    PageContainer pageContainer;
    private final EmptyableListDelegationAdapter<RecentItem> adapter = new EmptyableListDelegationAdapter<>();
    private ItemEventProcesser itemEventProcesser;

    @Override
    protected View createContentView(@NonNull LayoutInflater inflater, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.common_recyclerview_loading_layout_v2, null);
        // ViewBinder fills the @ViewBind fields from root, so every use of recyclerView,
        // refreshLayout and pageContainer must come after this call.
        ViewBinder.bind(this, root);
        // Created before the delegate is wired, since its click handler reads this field.
        itemEventProcesser = new ItemEventProcesser(this);
        RecentUseDelegate delegate = new RecentUseDelegate(getContext());
        delegate.setItemClickListener(new ItemClickListener<RecentItem>() {
            @Override
            public void onItemClick(View view, RecentItem item, int position) {
                // The menu works on the row's file item, not on the recent entry itself.
                itemEventProcesser.showItemOperateMenu(item.getFileItem());
            }
        });
        adapter.addDelegate(delegate);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // The container is tied to the adapter so it can show the empty page set on the next line
        // when there are no rows.
        pageContainer.bindAdapter(adapter);
        pageContainer.setEmptyPage(Blankpage.create(getContext(), getString(R.string.no_file)));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRecentItems();
            }
        });
        loadRecentItems();
        return root;
    }

    private void loadRecentItems() {
        NetEngine.request(FileFolderApi.getRecentList()).enqueue(new NetCallBack<DataTypes.RecentListResponse>() {
            @Override
            public void onSuccess(final DataTypes.RecentListResponse response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                        // Each successful load hands the whole response list to the adapter.
                        adapter.setItems(response.recents);
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                // The error is reported straight from the callback, and only the spinner reset is
                // posted to the UI thread; rows already shown are left as they are.
                handleException(e);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                    }
                });
            }
        });
    }

    @Override
    protected String getPageName() {
        return RecentListFragment.class.getSimpleName();
    }
}
