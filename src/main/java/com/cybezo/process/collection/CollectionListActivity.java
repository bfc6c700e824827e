/*
 * Lists the collections of the folder passed as "ItemInfo" and lets the user act on each one. Rows
 * come from an inline delegate that reuses the file row holder. A tap opens a bottom menu, and the
 * chosen item is identified by comparing its text with string resources. The list is fetched in
 * onResume, so returning from the edit screen shows fresh data; a successful stop also reloads.
 * Every request goes through NetEngine with CustomScheduler and reports errors to handleException.
 */
package com.cybezo.process.collection;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.SlidingMenuFactory;
import com.cybezo.api.FileFolderApi;
import com.cybezo.base.actionbar.ActionBarHelperNew;
import com.cybezo.base.common.MenuItemBean;
import com.cybezo.base.dialog.bottomsliding.BottomSlidingNewDialog;
import com.cybezo.base.dialog.bottomsliding.listener.MenuItemClickListener;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.base.framework.CustomScheduler;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.difflist.adapter.ListDelegationAdapter;
import com.cybezo.ext.SimpleObserver;
import com.cybezo.model.DataTypes;
import com.cybezo.model.config.CybezoConfiguration;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.process.CollectionProcess;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.process.share.delegate.NoPermissionFileItemDelegate;
import com.cybezo.process.share.presenter.ShareRedirectorPresenter;
import com.cybezo.zjut.R;

import java.util.List;

/**
 * The collections of the folder ("ItemInfo"), each with its state, starter and description; a
 * collection's menu sends its link (an anonymous one), edits or stops it.
 */
public class CollectionListActivity extends BaseActionBarActivity {
    /**
     * Filled only by load, where setItems replaces the whole list with the server's answer each
     * time.
     */
    private final ListDelegationAdapter<CollectionProcess> adapter = new ListDelegationAdapter<>();
    private BaseItem folder;

    @Override
    public boolean initActionBar() {
        ActionBarHelperNew.setupActionBar(this, getString(R.string.manage_collections), true, null);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // folder must be present, because load dereferences folder.id. Opening this screen without
        // "ItemInfo" throws in onResume.
        folder = (BaseItem) getIntent().getSerializableExtra("ItemInfo");
        ListAdapterDelegate<CollectionProcess> delegate = new ListAdapterDelegate<CollectionProcess>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
                return new NoPermissionFileItemDelegate.ItemRowHolder(LayoutInflater.from(CollectionListActivity.this).inflate(R.layout.process_item_row, parent, false));
            }

            @Override
            protected void onBindViewHolder(@NonNull CollectionProcess collection, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
                NoPermissionFileItemDelegate.ItemRowHolder row = (NoPermissionFileItemDelegate.ItemRowHolder) holder;
                row.icon.setImageResource(R.drawable.vector_message_collection);
                row.name.setText(collection.name);
                // The state reads as stopped only when it is exactly the string "stopped"; any
                // other value, including null, reads as open. created_by must be non-null because
                // getName is called on it. The state, starter name and description fill the
                // review_row_info format in that order.
                row.info.setText(getString(R.string.review_row_info, getString("stopped".equals(collection.state) ? R.string.collection_stopped : R.string.collection_open),
                        collection.created_by.getName(), collection.description));
            }
        };
        // Each tap passes the collection bound to that row to showMenu.
        delegate.setOnItemClickListener(new ItemClickListener<CollectionProcess>() {
            @Override
            public void onItemClick(View view, CollectionProcess collection, int position) {
                showMenu(collection);
            }
        });
        adapter.addDelegate(delegate);
        // The list is created in code rather than inflated from a layout, and it becomes the
        // entire content view.
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        setContentView(list);
    }

    /**
     * Loaded again each time the page shows, after an edit too.
     */
    @Override
    protected void onResume() {
        super.onResume();
        load();
    }

    private void load() {
        NetEngine.request(FileFolderApi.getCollections(folder.id))
                .toObservable()
                .compose(CustomScheduler.<DataTypes.CollectionListResponse>applySchedulers(this))
                .subscribe(new SimpleObserver<DataTypes.CollectionListResponse>() {
                    @Override
                    public void onNext(DataTypes.CollectionListResponse response) {
                        // The response replaces all adapter items. A failed load leaves the
                        // previous rows on screen.
                        adapter.setItems(response.collections);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        handleException(throwable);
                    }
                });
    }

    private void showMenu(final CollectionProcess collection) {
        BottomSlidingNewDialog dialog = new SlidingMenuFactory(this).createCollectionMenuDialog(collection);
        dialog.setOnMenuItemClickListener(new MenuItemClickListener() {
            @Override
            public void onMenuItemClick(MenuItemBean menuItem, View view, int position) {
                // Menu items are matched by their visible text against string resources. A text
                // that matches none of the three does nothing.
                if (getString(R.string.send_colleciton_link).equals(menuItem.text)) {
                    // The shared link joins the enterprise scheme from CybezoConfiguration,
                    // "://collection/" and the id. For example, id 42 gives that scheme followed
                    // by ://collection/42.
                    ShareRedirectorPresenter.showChannels(CollectionListActivity.this, collection.name,
                            CybezoConfiguration.ENTERPRISE_INFO + "://collection/" + collection.id);
                } else if (getString(R.string.edit_collection).equals(menuItem.text)) {
                    // Only the collection extra is passed, so the edit screen opens in edit mode.
                    // When the user comes back, onResume reloads the list.
                    startActivity(new Intent(CollectionListActivity.this, CollectionEditActivity.class).putExtra("collection", collection));
                } else if (getString(R.string.stop_collection).equals(menuItem.text)) {
                    stop(collection);
                }
            }
        });
        dialog.show(this, "CollectionMenuDialog");
    }

    private void stop(CollectionProcess collection) {
        // Stopping needs only the id. After a successful response the whole list is fetched again
        // to show the new state, rather than changing the local item.
        NetEngine.request(FileFolderApi.stopCollection(collection.id))
                .toObservable()
                .compose(CustomScheduler.<DataTypes.SimpleResponse>applySchedulers(this))
                .subscribe(new SimpleObserver<DataTypes.SimpleResponse>() {
                    @Override
                    public void onNext(DataTypes.SimpleResponse response) {
                        load();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        handleException(throwable);
                    }
                });
    }
}
