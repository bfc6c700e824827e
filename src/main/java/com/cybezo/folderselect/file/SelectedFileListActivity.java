/*
 * Shows the files passed in the "selected_files" extra as a list whose rows can be deleted, and on
 * save returns the edited list under the same key. Deleting a row rewrites the SelectManager's
 * selection and then redraws the list from it. Closing finishes without setting a result. The
 * manager's change listener only redraws the adapter.
 */
package com.cybezo.folderselect.file;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.anim.CybezoAnimationUtils;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.base.framework.select.SelectChangedListener;
import com.cybezo.base.framework.select.SelectManager;
import com.cybezo.difflist.adapter.ListDelegationAdapter;
import com.cybezo.ext.annotations.ViewBind;
import com.cybezo.ext.annotations.ViewBinder;
import com.cybezo.folderselect.OnItemDeleteButtonClickListener;
import com.cybezo.folderselect.folder.DeletableFolderItemDelegate;
import com.cybezo.model.item.BaseItem;
import com.cybezo.widget.view.CustomRefreshLayout;
import com.cybezo.widget.view.PageContainer;
import com.cybezo.zjut.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

public class SelectedFileListActivity extends BaseActionBarActivity {
    SelectManager<BaseItem> selectManager;
    ListDelegationAdapter adapter;
    /**
     * Read once in onCreate from the "selected_files" extra.
     */
    ArrayList<BaseItem> initialItems;

    @ViewBind(id = R.id.pageContent)
    private PageContainer pageContent;
    @ViewBind(id = R.id.refresh_layout)
    private CustomRefreshLayout refresh_layout;
    @ViewBind(id = R.id.selectedList)
    private RecyclerView selectedListView;

    /**
     * Hands the items to the adapter, shows the empty page when there are none, and stops any
     * refresh indicator.
     */
    private void showItems(List<BaseItem> items) {
        adapter.setItems(items);
        pageContent.setIsEmpty(items.isEmpty());
        refresh_layout.setRefreshing(false);
    }

    private void setupAdapter() {
        DeletableFolderItemDelegate delegate = new DeletableFolderItemDelegate(this);
        delegate.setDeleteListener(new OnItemDeleteButtonClickListener() {
            @Override
            public void onDeleteButtonClick(int position, BaseItem item) {
                // Works from the manager's current selection, not the adapter's list; remove
                // matches by equals and drops only the first equal item.
                ArrayList<BaseItem> selected = getSelectedItems();
                selected.remove(item);
                // The manager is updated before the list is redrawn, so a later save returns the
                // reduced selection.
                selectManager.setSelectedItems(selected);
                showItems(selected);
            }
        });
        adapter.addDelegate(delegate);
    }

    private SelectManager createSelectManager() {
        SelectManager selectManager = new SelectManager();
        // The listener only redraws; it does not change which items the adapter holds.
        selectManager.setSelectChangedListener(new SelectChangedListener() {
            @Override
            public void onSelectChanged() {
                adapter.notifyDataSetChanged();
            }
        });
        return selectManager;
    }

    @Override
    public String getPageName() {
        return SelectedFileListActivity.class.toString();
    }

    @Override
    public boolean initActionBar() {
        // The left button closes without setting a result; the right button saves through
        // confirmSelection.
        getActionLayoutManager()
                .setParams(ActionLayoutManager.Params.newBuilder()
                        .setTitle(getString(R.string.selected_files))
                        .setLeftText(getString(R.string.close))
                        .setOnLeftClickListener(new View.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(View v) {
                                VdsAgent.onClick(this, v);

                                supportFinishAfterTransition();
                                CybezoAnimationUtils.overrideExitAnimation(SelectedFileListActivity.this);
                            }
                        })
                        .setRightText(getString(R.string.save))
                        .setOnRightClickListener(new View.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(View v) {
                                VdsAgent.onClick(this, v);

                                confirmSelection();
                            }
                        })
                        .build()
                );
        return true;
    }

    @Override
    public void finish() {
        // Each direct finish() gets the exit animation; the action bar handlers apply it
        // themselves after supportFinishAfterTransition.
        super.finish();
        CybezoAnimationUtils.overrideExitAnimation(this);
    }

    protected ArrayList<BaseItem> getSelectedItems() {
        return selectManager.getSelectedItems(true);
    }

    protected void confirmSelection() {
        Intent intent = new Intent();
        // The key matches the one FileSelectActivity reads for request code 500.
        intent.putExtra("selected_files", getSelectedItems());
        setResult(RESULT_OK, intent);
        supportFinishAfterTransition();
        CybezoAnimationUtils.overrideExitAnimation(SelectedFileListActivity.this);
    }

    protected View createEmptyView() {
        // Inflated with no parent, so the root view's layout params from XML are not applied.
        return LayoutInflater.from(this).inflate(R.layout.default_blank_page, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initialItems = (ArrayList<BaseItem>) getIntent().getSerializableExtra("selected_files");

        setContentView(R.layout.selected_list);
        ViewBinder.bind(this);
        pageContent.setEmptyPage(createEmptyView());
        // A pull only disables the layout, and loading more is turned off, so the list cannot be
        // reloaded.
        refresh_layout.setOnRefreshListener(new CustomRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh_layout.setEnabled(false);
            }
        });
        refresh_layout.setLoadEnable(false);

        // The adapter and its delete delegate are set up before the manager is filled, so any
        // change notification fired by setSelectedItems finds the adapter ready.
        adapter = new ListDelegationAdapter();
        setupAdapter();
        selectedListView.setLayoutManager(new LinearLayoutManager(getContext()));
        selectedListView.setAdapter(adapter);

        selectManager = createSelectManager();
        // The manager and the first display both start from the initial items; later deletes and
        // the save read from the manager.
        selectManager.setSelectedItems(initialItems);
        showItems(initialItems);
    }
}
