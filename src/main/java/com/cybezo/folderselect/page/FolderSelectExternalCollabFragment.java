/*
 * Shows an external collaborator's folder as a picker page, reusing the parent listing while
 * hiding its search row. Tapping a folder opens it through FragmentRedirector, and tapping
 * anything else flips its selection in SelectManager. Tapping only selects once onAttach has found
 * a host activity implementing ItemSelecterManagerInterface. A folder created here is either
 * marked selected or opened, depending on the host's flags. The space type, and the location built
 * from it, come from externalCoactor's enterprise when it is set, otherwise from its user.
 */
package com.cybezo.folderselect.page;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.FragmentRedirector;
import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.base.framework.select.SelectManager;
import com.cybezo.creatfolder.presenter.CreateFolderPresenter;
import com.cybezo.creatfolder.presenter.SimpleCreateItemInterface;
import com.cybezo.difflist.DelegateViewBindFilter;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.adapter.ListDelegationAdapter;
import com.cybezo.folderlist.adapters.element.SearchElement;
import com.cybezo.folderlist.adapters.element.SearchElementDelegate;
import com.cybezo.folderlist.folderpage.CollabExternalFolderFragment;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.folderselect.file.ItemSelecterManagerInterface;
import com.cybezo.folderselect.folder.FolderSelectItemDelegate;
import com.cybezo.folderselect.folder.FolderSelecterPageInterface;
import com.cybezo.model.SpaceType;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.permission.Permissions;
import com.cybezo.model.permission.SpacePermission;

import java.io.Serializable;

/**
 * 文件选择器 外部文件
 */

public class FolderSelectExternalCollabFragment extends CollabExternalFolderFragment implements FolderSelecterPageInterface {
    /**
     * Assigned only in onAttach, and only when the host activity implements
     * ItemSelecterManagerInterface; while null, tapping a non-folder item does nothing and a newly
     * created folder is opened instead of selected.
     */
    ItemSelecterManagerInterface selecterManager;

    //禁用搜索
    @Override
    protected SearchElementDelegate createSearchDelegate() {
        SearchElementDelegate searchDelegate = super.createSearchDelegate();
        searchDelegate.setViewBindFilter(new DelegateViewBindFilter<SearchElement>() {
            @Override
            public void bindItemView(SearchElement searchElement, int position, @NonNull RecyclerView.ViewHolder holder) {
                // The bound holder's layout params are edited in place, so the search row stays in
                // the adapter but takes zero height.
                ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
                layoutParams.height = 0;
            }
        });
        return searchDelegate;
    }

    @Override
    protected void setupAdapterDelegates(ListDelegationAdapter delegationAdapter) {
        // Built through the overridden createSearchDelegate so the zero-height filter applies; if
        // the row is still tapped, a toast says file search is not implemented.
        SearchElementDelegate searchDelegate = createSearchDelegate();
        searchDelegate.setOnItemClickListener(new ItemClickListener<SearchElement>() {
            @Override
            public void onItemClick(View view, SearchElement item, int position) {
                MessageToast.show(getActivity(), "搜索文件功能未实现");
            }
        });
        delegationAdapter.addDelegate(searchDelegate);
        FolderSelectItemDelegate fileDelegate = new FolderSelectItemDelegate(getContext());
        // Folders are navigated into; any other item has its selection state flipped by passing
        // the negation of isSelected.
        fileDelegate.setOnItemClickListener(new ItemClickListener<BaseItem>() {
            @Override
            public void onItemClick(View view, BaseItem item, int position) {
                if (item instanceof FolderItem) {
                    FragmentRedirector.openFolder(FolderSelectExternalCollabFragment.this, (FolderItem) item, null);
                } else if (selecterManager != null) {
                    SelectManager.setSelected(FolderSelectExternalCollabFragment.this, item, !isSelected(item));
                }
            }
        });
        delegationAdapter.addDelegate(fileDelegate);
    }

    @Override
    public void setCreateFolderMode(boolean isMax) {

    }

    /**
     * Selection state lives in SelectManager keyed to this fragment, not in the fragment itself.
     */
    public boolean isSelected(Serializable item) {
        return SelectManager.isSelected(this, item);
    }

    @Override
    public String getPageTitle() {
        return externalCoactor.getName();
    }

    @Override
    public Permissions[] getFolderPermissions() {
        return null;
    }

    @Override
    public boolean isSearchHidden() {
        return true;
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
        getItemEventProcessor().setCreateFolderPresenter(new CreateFolderPresenter(this, new SimpleCreateItemInterface() {
            @Override
            public void onFolderCreated(FolderItem item, SpaceLocation location) {
                // All three must hold: a host manager exists, it allows multiple selection and it
                // allows folders; if any fails, the new folder is opened instead.
                if (selecterManager != null && selecterManager.canSelectMultiple() && selecterManager.canSelectFolders()) {
                    SelectManager.setSelected(FolderSelectExternalCollabFragment.this, item,true);
                } else {
                    FragmentRedirector.openFolder(FolderSelectExternalCollabFragment.this, item, null);
                }
            }
        }));
    }

    @Override
    public SpaceType getSpaceType() {
        // An enterprise takes priority; the user is used only when enterprise is null.
        if (externalCoactor.enterprise != null) {
            return new SpaceType(externalCoactor.enterprise);
        } else {
            return new SpaceType(externalCoactor.user);
        }
    }

    @Override
    public SpacePermission[] getSpacePermissions() {
        // Returns an empty array rather than null.
        return new SpacePermission[0];
    }

    @Override
    public SpaceLocation getSpaceLocation() {
        // Built from getSpaceType, so the location follows the same enterprise-or-user choice.
        return new SpaceLocation(getSpaceType());
    }
}
