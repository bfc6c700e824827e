/*
 * Turns the collaborator folder page into a folder-picker page. registerDelegates installs a row
 * delegate and a search delegate whose clicks do nothing. The row delegate opens folders through
 * FragmentRedirector and toggles selection of other items only when the host activity accepts the
 * click. onAttach keeps the activity as item selecter if it implements
 * ItemSelecterManagerInterface, and onCreate attaches a create-folder presenter to the item event
 * processor. For the picker interface, the page reports the inherited location and space type,
 * null folder permissions and an empty space-permission array.
 */
package com.cybezo.folderselect.page;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cybezo.FragmentRedirector;
import com.cybezo.base.framework.select.SelectManager;
import com.cybezo.creatfolder.presenter.CreateFolderPresenter;
import com.cybezo.creatfolder.presenter.SimpleCreateItemInterface;
import com.cybezo.difflist.AdapterDelegate;
import com.cybezo.difflist.DelegateViewBindFilter;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.folderlist.adapters.FileListAdapterNew;
import com.cybezo.folderlist.adapters.element.SearchElement;
import com.cybezo.folderlist.adapters.element.SearchElementDelegate;
import com.cybezo.folderlist.folderpage.CollaberFolderFragment;
import com.cybezo.folderlist.holder.FileInfoHolder;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.folderselect.file.ItemSelecterManagerInterface;
import com.cybezo.folderselect.folder.FolderSelectItemDelegate;
import com.cybezo.folderselect.folder.FolderSelecterPageInterface;
import com.cybezo.model.SpaceType;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.permission.Permissions;
import com.cybezo.model.permission.SpacePermission;
import com.cybezo.zjut.R;

import java.io.Serializable;
import java.util.ArrayList;

public class FolderSelectCollabFragment extends CollaberFolderFragment implements FolderSelecterPageInterface {

    /**
     * Null when the host activity does not implement ItemSelecterManagerInterface. Then non-folder
     * items are never toggled, and the bind filter passes true to setContentAlpha for every row.
     */
    ItemSelecterManagerInterface itemSelecter;

    @Override
    protected FileListAdapterNew createAdapter() {
        return new FileListAdapterNew(getActivity(), false);
    }

    @Override
    protected void registerDelegates(ArrayList<AdapterDelegate> adapterDelegateArrayList) {
        //Item委托
        FolderSelectItemDelegate selectItemDelegate = new FolderSelectItemDelegate(getContext());
        selectItemDelegate.setOnItemClickListener(new ItemClickListener<BaseItem>() {
            @Override
            public void onItemClick(View v, BaseItem item, int position) {
                // Folder rows always navigate into the folder and never go through selection.
                if (item instanceof FolderItem) {
                    FragmentRedirector.openFolder(FolderSelectCollabFragment.this, (FolderItem) item, null);
                } else {
                    // The toggle flips the item's current state, so a second accepted click on the
                    // same item deselects it. A false result from the activity's onItemClick
                    // leaves the state unchanged.
                    if (itemSelecter != null && itemSelecter.onItemClick(item, v)) {
                        SelectManager.setSelected(FolderSelectCollabFragment.this, item, !isItemSelected(item));
                    }
                }
            }
        });
        // Runs on each bind and passes setContentAlpha whether the activity would accept this
        // item, or true if there is no such activity.
        selectItemDelegate.setViewBindFilter(new DelegateViewBindFilter<BaseItem>() {
            @Override
            public void bindItemView(BaseItem item, int index, @NonNull RecyclerView.ViewHolder holder) {
                ((FileInfoHolder) holder).setContentAlpha(itemSelecter == null || itemSelecter.canSelect(item));
            }
        });
        adapterDelegateArrayList.add(selectItemDelegate);
        SearchElementDelegate searchElementDelegate = new SearchElementDelegate(getContext());
        searchElementDelegate.setOnItemClickListener(new ItemClickListener<SearchElement>() {
            @Override
            public void onItemClick(View view, SearchElement element, int position) {

            }
        });
        adapterDelegateArrayList.add(searchElementDelegate);
    }


    @Override
    public void setCreateFolderMode(boolean createFolderMode) {

    }

    /**
     * Queries SelectManager with this fragment, the same pair the click handler passes to
     * setSelected.
     */
    public boolean isItemSelected(Serializable item) {
        return SelectManager.isSelected(this, item);
    }

    @Override
    public String getPageTitle() {
        return getString(R.string.collab_about_me);
    }

    @Override
    public Permissions[] getFolderPermissions() {
        // Null means no folder-level permissions, so a caller falls back to the space permissions.
        return null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ItemSelecterManagerInterface) {
            this.itemSelecter = (ItemSelecterManagerInterface) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CreateFolderPresenter presenter = new CreateFolderPresenter(this, new SimpleCreateItemInterface());
        getItemEventProcessor().setCreateFolderPresenter(presenter);
    }


    @Override
    public SpaceType getSpaceType() {
        return spaceType;
    }

    @Override
    public SpacePermission[] getSpacePermissions() {
        // The array is empty but not null. A caller that tests for null, as
        // FolderSelectActivity.onLocationChanged does, therefore takes the space-permission
        // branch.
        return new SpacePermission[0];
    }

    @Override
    public SpaceLocation getSpaceLocation() {
        return spaceLocation;
    }
}
