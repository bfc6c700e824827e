/*
 * Lists one folder's contents as a picker page; the folder comes from the "ItemInfo" argument, or
 * a root "all folders" item when that argument is absent. onCreate must run first, because it
 * creates eventProcessor and fixes folderItem and spaceType, which loading, clicks and folder
 * creation all read. loadData pulls items from cache and/or network on the io scheduler. When the
 * host cannot select multiple items, loadData drops everything that is not a folder, then hands
 * the list to the adapter. Row binding asks the host ItemSelecterManagerInterface whether to show
 * a checkbox. Clicks open folders, or pass files to the host and toggle them in SelectManager;
 * with no host, files are previewed instead.
 */
package com.cybezo.folderselect.page;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.cybezo.FragmentRedirector;
import com.cybezo.api.FileFolderApi;
import com.cybezo.base.common.Blankpage;
import com.cybezo.base.framework.CustomScheduler;
import com.cybezo.base.framework.select.SelectManager;
import com.cybezo.creatfolder.presenter.CreateFolderPresenter;
import com.cybezo.creatfolder.presenter.SimpleCreateItemInterface;
import com.cybezo.difflist.AdapterDelegate;
import com.cybezo.difflist.DelegateViewBindFilter;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.ext.SimpleObserver;
import com.cybezo.ext.utils.CollectionUtils;
import com.cybezo.folderlist.adapters.FileListAdapterNew;
import com.cybezo.folderlist.common.FileListNewFragment;
import com.cybezo.folderlist.common.FolderDataObservable;
import com.cybezo.folderlist.common.ItemEventProcesser;
import com.cybezo.folderlist.holder.FileInfoHolder;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.folderselect.file.ItemSelecterManagerInterface;
import com.cybezo.folderselect.folder.FolderSelectItemDelegate;
import com.cybezo.folderselect.folder.FolderSelecterPageInterface;
import com.cybezo.model.DataTypes;
import com.cybezo.model.SpaceType;
import com.cybezo.model.coredata.FileFolderService;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.permission.Permissions;
import com.cybezo.model.permission.SpacePermission;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.zjut.R;

import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件选择器
 */

public class FolderSelectFragment extends FileListNewFragment implements FolderSelecterPageInterface {
    /**
     * Set in onCreate from the "ItemInfo" argument or to a created root, so it is non-null after
     * onCreate; its id drives network and cache loads.
     */
    FolderItem folderItem;
    /**
     * Created in onCreate; handles file preview, folder creation and activity results, so it is
     * null before onCreate.
     */
    ItemEventProcesser eventProcessor;
    ItemSelecterManagerInterface selecterManager;
    /**
     * Copied once from folderItem.full_space in onCreate and not updated afterwards.
     */
    private SpaceType spaceType;

    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        View view = super.createContentView(inflater, savedInstanceState);
        view.setBackgroundResource(R.color.page_background_default);
        // Registers a blank page, with the no-file drawable and text, as the container's empty
        // state.
        Blankpage empty = Blankpage.create(getActivity(), R.drawable.vector_blank_no_file_folder, getString(R.string.no_file));
        pageContainer.setEmptyPage(empty);
        return view;
    }

    @Override
    protected FileListAdapterNew createAdapter() {
        return new FileListAdapterNew(getActivity(), false);
    }

    @Override
    protected void registerDelegates(ArrayList<AdapterDelegate> delegationList) {
        // Recomputes checkbox state on every bind from the host's current flags. For example, with
        // a folder-selecting host whose bottom bar is enabled, folders get a checkbox and files do
        // not. With a file-selecting host, files get one only if canSelectFiles and the bottom bar
        // are both true.
        FolderSelectItemDelegate fileDelegate = new FolderSelectItemDelegate(getContext()) {
            @Override
            protected void onBindViewHolder(@NonNull BaseItem item, int position, @NonNull RecyclerView.ViewHolder holderBase, @NonNull List<Object> payloads) {
                super.onBindViewHolder(item, position, holderBase, payloads);
                FileInfoHolder holder = (FileInfoHolder) holderBase;
                boolean value;
                if (selecterManager.canSelectFolders()) {
                    value = selecterManager.isBottomBarEnabled() && item instanceof FolderItem;
                } else {
                    value = selecterManager.canSelectFiles() && selecterManager.isBottomBarEnabled() && item instanceof FileItem;
                }
                holder.setCheckBoxVisible(value);
                holder.setSelectMode(value);
                holder.setChecked(isSelected(item));
                // isChecked reads the same SelectManager state as isSelected, so alpha follows the
                // selection state here.
                holder.setContentAlpha(isChecked(item));
            }
        };
        fileDelegate.setOnItemClickListener(new ItemClickListener<BaseItem>() {
            @Override
            public void onItemClick(View view, BaseItem item, int position) {
                if (item instanceof FolderItem) {
                    FragmentRedirector.openFolder(FolderSelectFragment.this, (FolderItem) item, null);
                } else if (selecterManager != null) {
                    // The host decides whether the click counts as a selection; only then is the
                    // state flipped and the whole list rebound, so checkboxes reflect it.
                    if (selecterManager.onItemClick(item, view)) {
                        SelectManager.setSelected(FolderSelectFragment.this, item, !isSelected(item));
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // With no host manager, a non-folder item is cast to FileItem and previewed
                    // using the database type of the "all" space.
                    eventProcessor.previewFile((FileItem) item, new SpaceType(SpaceType.Type.all).getDbType());
                }
            }
        });
        fileDelegate.setViewBindFilter(new DelegateViewBindFilter<BaseItem>() {
            @Override
            public void bindItemView(BaseItem item, int position, @NonNull RecyclerView.ViewHolder holderBase) {
                FileInfoHolder holder = (FileInfoHolder) holderBase;
                // Dims items the host reports as unselectable; with no host, every item is drawn
                // at full alpha.
                holder.setContentAlpha(selecterManager == null || selecterManager.canSelect(item));
            }
        });
        delegationList.add(fileDelegate);
    }

    @Override
    public void setCreateFolderMode(boolean isMax) {
        // The new folder is placed inside the folder currently shown; isMax is passed through
        // unchanged.
        eventProcessor.createFolder(new SpaceLocation(folderItem), isMax);
    }

    @Override
    public void onPageVisibilityChanged(boolean isRefresh, Bundle args) {
        super.onPageVisibilityChanged(isRefresh, args);
        // A refresh passes useCache false and afterCache true; any other visibility change passes
        // useCache true and afterCache false. FolderDataObservable.load decides what each pair
        // means.
        if (isRefresh) {
            loadData(false, true);
        } else {
            loadData(true, false);
        }
    }

    @Override
    protected void loadData(boolean useCache, boolean afterCache) {
        // One "all" SpaceType supplies both the network type for the request and the database type
        // for the cache query.
        final SpaceType type = new SpaceType(SpaceType.Type.all);
        new FolderDataObservable() {
            @Override
            public DataTypes.BaseItems loadFromNet(int pageOffset, int pageSize) throws IOException {
                // Fetches a single page by offset and size, then stores those items in the folder
                // cache at the same offset, so a later loadFromCache returns them.
                DataTypes.FolderItemBundle bundle = NetEngine.request(FileFolderApi.getFolderItems(folderItem.id, -1L, type.getNetType(), 0L, pageOffset, pageSize)).execute();
                FileFolderService.getInstance().updateAllFolderCache(folderItem.id, bundle.getItems(), pageOffset);
                return bundle;
            }

            @Override
            public List<? extends BaseItem> loadFromCache() {
                return FileFolderService.getInstance().getCacheItems(folderItem.id, type.getDbType());
            }
        }.load(useCache, afterCache)
                .subscribeOn(Schedulers.io())
                .observeOn(CustomScheduler.mainThread(this))
                .map(new Function<List<? extends BaseItem>, List<? extends BaseItem>>() {
                    @Override
                    public List<? extends BaseItem> apply(List<? extends BaseItem> originItems) {
                        return CollectionUtils.filter(originItems, new CollectionUtils.Filter<BaseItem>() {
                            @Override
                            public boolean accept(BaseItem item) {
                                // With no host, or a host allowing multiple selection, every item
                                // passes. Otherwise only FolderItem passes, so a single-select
                                // host sees just folders to navigate.
                                if (selecterManager == null || selecterManager.canSelectMultiple()) {
                                    return true;
                                }
                                return item instanceof FolderItem;
                            }
                        });
                    }

                })
                .subscribe(new SimpleObserver() {
                    @Override
                    public void onNext(Object o) {
                        // The filtered list is passed to the adapter as-is, and onDataLoaded then
                        // lets the base fragment update its page state.
                        List<? extends BaseItem> items = (List<? extends BaseItem>) o;
                        super.onNext(items);
                        adapter.setItems(items, false);
                        onDataLoaded();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Load failures are handed to onLoadError after the base observer's
                        // handling.
                        super.onError(e);
                        onLoadError(e);
                    }
                });
    }

    public boolean isSelected(Serializable item) {
        return SelectManager.isSelected(this, item);
    }

    @Override
    public String getPageTitle() {
        return folderItem != null ? folderItem.name : null;
    }


    /**
     * Same check as isSelected; used for the content alpha in onBindViewHolder.
     */
    public boolean isChecked(Serializable item) {
        return SelectManager.isSelected(this, item);
    }

    /**
     * 根据不同的文件id生词不同的tag
     */
    @Override
    @NonNull
    public String getUniqueTag() {
        // The tag includes the folder id, e.g. class name + "@" + the folder's id, so pages for
        // different folders get different tags. Without an argument, the base tag is used.
        Bundle bundle = getArguments();
        if (bundle != null) {
            FolderItem item = (FolderItem) bundle.getSerializable("ItemInfo");
            if (item != null) {
                return this.getClass().getName() + "@" + item.getId();
            }
        }
        return super.getUniqueTag();
    }

    protected String getListTag() {
        // Unlike getUniqueTag, this tag is the same for every instance, whatever folder it
        // shows.
        return FolderSelectFragment.class.toString();
    }

    @Override
    public Permissions[] getFolderPermissions() {
        // Permissions are parsed from the current folder; null only if called before onCreate sets
        // folderItem.
        if (folderItem != null) {
            return folderItem.parsePermissions();
        } else {
            return null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The event processor gets the result first; only results it does not consume reach the
        // base class.
        if (!eventProcessor.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ItemSelecterManagerInterface) {
            selecterManager = (ItemSelecterManagerInterface) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before the presenter is attached to it and before any click or
        // setCreateFolderMode uses it.
        eventProcessor = new ItemEventProcesser(this, this);
        eventProcessor.setCreateFolderPresenter(new CreateFolderPresenter(this, new SimpleCreateItemInterface() {
            @Override
            public void onFolderCreated(FolderItem item, SpaceLocation location) {
                // All three must hold: a host manager exists, it allows multiple selection and it
                // allows folders; if any fails, the new folder is opened instead.
                if (selecterManager != null && selecterManager.canSelectMultiple()&& selecterManager.canSelectFolders()) {
                    SelectManager.setSelected(FolderSelectFragment.this, item, true);

                } else {
                    FragmentRedirector.openFolder(FolderSelectFragment.this,item, null);
                }
            }
        }));
        Bundle bundle = getArguments();
        if (bundle != null) {
            folderItem = (FolderItem) bundle.getSerializable("ItemInfo");
        }
        // Covers both a missing bundle and a bundle without "ItemInfo", so later calls can use
        // folderItem without null checks.
        if (folderItem == null) {
            folderItem = FolderItem.createRoot(getString(R.string.menu_all_folder));
        }
        spaceType = folderItem.full_space;
    }

    @Override
    public SpaceType getSpaceType() {
        return spaceType;
    }

    @Override
    public SpacePermission[] getSpacePermissions() {
        // Returns null rather than an empty array.
        return null;
    }

    @Override
    public SpaceLocation getSpaceLocation() {
        // Each call builds a new location from the current folderItem.
        return new SpaceLocation(folderItem);
    }
}
