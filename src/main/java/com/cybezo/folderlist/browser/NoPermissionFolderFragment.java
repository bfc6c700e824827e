/*
 * Lists the contents of a folder the user cannot fully open. onCreate reads the folder and an
 * optional review id from the arguments. Every time the page becomes visible, loadData fetches the
 * folder's items on the io scheduler and hands them to the adapter on the main thread. Rows are
 * drawn by a NoPermissionFileItemDelegate: tapping a subfolder pushes another page of this kind
 * with the same review id, and tapping a file previews it only when its permissions allow preview.
 * The action bar shows the folder name with add and more icons, both disabled.
 */
package com.cybezo.folderlist.browser;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.CybezoRedirector;
import com.cybezo.FragmentRedirector;
import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.actionbar.actions.Action;
import com.cybezo.base.actionbar.actions.ActionIconBeen;
import com.cybezo.base.common.Blankpage;
import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.base.framework.CustomScheduler;
import com.cybezo.difflist.AdapterDelegate;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.ext.SimpleObserver;
import com.cybezo.api.FileFolderApi;
import com.cybezo.folderlist.PermissionsManager;
import com.cybezo.folderlist.adapters.FileListAdapterNew;
import com.cybezo.folderlist.common.FileListNewFragment;
import com.cybezo.folderlist.common.FolderDataObservable;
import com.cybezo.model.DataTypes;
import com.cybezo.model.SpaceType;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.process.share.delegate.NoPermissionFileItemDelegate;
import com.cybezo.zjut.R;

import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NoPermissionFolderFragment extends FileListNewFragment {
    /**
     * Set from the "ItemInfo" argument in onCreate. getFolderId and bindActionLayoutManager
     * dereference it, so the page must be given that argument.
     */
    private FolderItem folderItem;

    /**
     * -1 or 0 means no review; a positive value is passed to the row delegate, the items request
     * and the file preview.
     */
    long reviewId = -1;


    @Override
    protected View createContentView(LayoutInflater mInflater, Bundle savedInstanceState) {
        View view = super.createContentView(mInflater, savedInstanceState);
        view.setBackgroundResource(R.color.page_background_default);
        // Shown by the page container when the loaded list is empty.
        pageContainer.setEmptyPage(Blankpage.create(getActivity(), R.drawable.vector_blank_no_file_folder, getString(R.string.no_file)));
        return view;
    }


    /**
     * Search and the overflow menu are turned off in the action bar.
     */
    protected ActionLayoutManager createActionLayoutManager(ViewGroup rootView) {
        return new ActionLayoutManager(getActivity(),
                rootView, ActionLayoutManager.Config.builder().setSearchEnabled(false).setMenuEnabled(false).build());
    }

    @Override
    protected FileListAdapterNew createAdapter() {
        return new FileListAdapterNew(getActivity(), false);
    }

    @Override
    public void bindActionLayoutManager(ActionLayoutManager absActionLayout) {
        if (absActionLayout != null) {
            // The add and more icons are added so the bar keeps its usual layout, then both are
            // disabled on the next lines.
            absActionLayout.setParams(ActionLayoutManager.Params.newBuilder().setTitle(folderItem.name).
                    addActionIcon(new ActionIconBeen(R.drawable.vector_action_plus, Action.add, "plus")).
                    addActionIcon(new ActionIconBeen(R.drawable.vector_action_more, Action.more, "more")).build());
            absActionLayout.setActionEnabled(Action.add, false);
            absActionLayout.setActionEnabled(Action.more, false);
        }
    }

    @Override
    protected void registerDelegates(ArrayList<AdapterDelegate> el) {
        // The delegate is built with the reviewId already in place, because onCreate runs before
        // the delegates are registered.
        NoPermissionFileItemDelegate nfd = new NoPermissionFileItemDelegate(getContext(), reviewId);
        nfd.setOnItemClickListener(new ItemClickListener<BaseItem>() {
            @Override
            public void onItemClick(View v, BaseItem element, int layoutPosition) {
                if (element instanceof FolderItem) {
                    // Subfolders open as further no-permission pages, passing the review id only
                    // when it is positive.
                    if(reviewId > 0){
                        FragmentRedirector.openNoPermissionFolder(NoPermissionFolderFragment.this, (FolderItem) element,reviewId);
                    }else{
                        FragmentRedirector.openNoPermissionFolder(NoPermissionFolderFragment.this, (FolderItem) element, -1);
                    }
                } else {
                    // Files are previewed only when their parsed permissions allow preview;
                    // otherwise a toast explains why. With a review id, the preview goes through
                    // the review overload.
                    if (PermissionsManager.canPreview(element.parsePermissions())) {
                        if(reviewId > 0){
                            CybezoRedirector.previewFile(getContext(),  (FileItem) element, null,reviewId);
                        }else{
                            CybezoRedirector.previewFile(getActivityContext(), (FileItem) element, false, null, null);
                        }
                    } else {
                        MessageToast.show(getContext(), getString(R.string.no_permission_preview));
                    }
                }
            }
        });
        el.add(nfd);
    }

    @Override
    public void onPageVisibilityChanged(boolean visible, Bundle data) {
        super.onPageVisibilityChanged(visible, data);
        // Data is reloaded on every visibility gain, so returning to this page refreshes the list.
        if(visible){
            loadData(false, true);
        }
    }

    @Override
    protected String getPageName() {
        return NoPermissionFolderFragment.class.getSimpleName();
    }

    @Override
    protected void loadData(boolean isUpdate, boolean firstInit) {
        // Always requests the "all" space type; the folder id and review id narrow the request.
        final SpaceType spaceType = new SpaceType(SpaceType.Type.all);
        FolderDataObservable dataPager = new FolderDataObservable() {

            @Override
            public DataTypes.BaseItems loadFromNet(int offset, int limit) throws IOException {
                // Runs on the io scheduler chosen below; execute() blocks, and its IOException
                // goes to the observer's onError.
                DataTypes.BaseItems fileFolder = (DataTypes.BaseItems) NetEngine.request(FileFolderApi.getFolderItems(
                        getFolderId(), reviewId, spaceType.getNetType(), 0L, offset, limit)).execute();
                return fileFolder;
            }

            @Override
            public List<? extends BaseItem> loadFromCache() {
                // There is no cache for this page, so a null result here means nothing is shown
                // before the network answer.
                return null;
            }
        };
        // Work runs on the io scheduler, and results are delivered on the main scheduler tied to
        // this fragment before they touch the adapter.
        dataPager.load(false, true).subscribeOn(Schedulers.io()).observeOn(CustomScheduler.mainThread(this)).subscribe(new SimpleObserver() {
            @Override
            public void onNext(Object value) {
                showItems((List<? extends BaseItem>) value);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            public void showItems(List<? extends BaseItem> value) {
                // Calls the SimpleObserver base onNext first, then replaces the adapter's items
                // and signals the list that loading finished.
                super.onNext(value);
                adapter.setItems(value, false);
                onDataLoaded();
            }
        });

    }

    @NonNull
    @Override
    public String getUniqueTag() {
        // Includes the folder id so each folder gets its own key. With no folder item, the key
        // ends in "@".
        // The stack asks a new page before its onCreate, so the folder is read from the arguments
        // until then.
        FolderItem item = folderItem;
        if (item == null && getArguments() != null) {
            item = (FolderItem) getArguments().getSerializable("ItemInfo");
        }
        return getClass().getName() + "@" + (item == null ? "" : item.getId());
    }

    /**
     * Valid only after onCreate has set folderItem from the arguments.
     */
    public long getFolderId() {
        return folderItem.id;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Without arguments, folderItem stays null and reviewId keeps -1. An argument bundle
        // without "review_id" also yields -1 through the default.
        if (arguments != null) {
            folderItem = (FolderItem) arguments.getSerializable("ItemInfo");
            reviewId = arguments.getLong("review_id", -1);
        }
    }
}
