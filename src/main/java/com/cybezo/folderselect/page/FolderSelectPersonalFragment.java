/*
 * Extends the personal folder page with picker behaviour. onAttach keeps the host activity when it
 * implements ItemSelecterManagerInterface, and the host then decides what may be picked. The row
 * delegate routes clicks and dims the rows the host rejects. The upload list is replaced by an
 * empty one. The FolderSelecterPageInterface methods report the page's space type, location, title
 * and permissions to the picker.
 */
package com.cybezo.folderselect.page;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cybezo.FragmentRedirector;
import com.cybezo.base.framework.select.SelectManager;
import com.cybezo.difflist.AdapterDelegate;
import com.cybezo.difflist.DelegateViewBindFilter;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.folderlist.adapters.FileListAdapterNew;
import com.cybezo.folderlist.folderpage.PersonalFolderFragment;
import com.cybezo.folderlist.holder.FileInfoHolder;
import com.cybezo.folderlist.holder.holdertools.ItemHolderTools;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.folderselect.file.ItemSelecterManagerInterface;
import com.cybezo.folderselect.folder.FolderSelectItemDelegate;
import com.cybezo.folderselect.folder.FolderSelecterPageInterface;
import com.cybezo.model.SpaceType;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.permission.Permissions;
import com.cybezo.model.permission.SpacePermission;
import com.cybezo.model.transfer.NewUploadRecord;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The personal space list reused as a picker page. Folders open for browsing, other items toggle
 * selection through the host, and a new folder is made at the space's root, which the user owns.
 */
public class FolderSelectPersonalFragment extends PersonalFolderFragment implements FolderSelecterPageInterface {

    /**
     * Null when the host does not implement the interface; then no item can be toggled and every
     * row is drawn at full alpha.
     */
    ItemSelecterManagerInterface itemSelecter;

    @Override
    protected FileListAdapterNew createAdapter() {
        return new FileListAdapterNew(getActivity(), false);
    }

    @Override
    protected void registerDelegates(ArrayList<AdapterDelegate> delegates) {
        FolderSelectItemDelegate selectItemDelegate = new FolderSelectItemDelegate(getContext());
        selectItemDelegate.setOnItemClickListener(new ItemClickListener<BaseItem>() {
            @Override
            public void onItemClick(View v, BaseItem item, int position) {
                // A folder opens on every tap, whatever the host allows; only other items reach
                // the host.
                if (item instanceof FolderItem) {
                    FragmentRedirector.openFolder(FolderSelectPersonalFragment.this, (FolderItem) item, null);
                } else if (itemSelecter != null && itemSelecter.onItemClick(item, v)) {
                    // Flips the item's selected state, but only after the host's onItemClick
                    // returned true.
                    SelectManager.setSelected(FolderSelectPersonalFragment.this, item, !SelectManager.isSelected(FolderSelectPersonalFragment.this, item));
                }
            }
        });
        // Runs on each bind, so a change in the host's canSelect shows once rows are bound again;
        // false dims the row content.
        selectItemDelegate.setViewBindFilter(new DelegateViewBindFilter<BaseItem>() {
            @Override
            public void bindItemView(BaseItem item, int position, @NonNull RecyclerView.ViewHolder holder) {
                ((FileInfoHolder) holder).setContentAlpha(itemSelecter == null || itemSelecter.canSelect(item));
            }
        });
        delegates.add(selectItemDelegate);
    }

    /**
     * The picker lists the space's folders and files; its uploads are no rows here.
     */
    @Override
    protected void loadUploadRecords(long collaborationId) {
        // The empty list still goes through setUploadRecords, which clears the upload rows before
        // the page state is worked out from whether any rows remain.
        adapter.setUploadRecords(Collections.<NewUploadRecord>emptyList());
        updatePageState(false, adapter.isEmpty());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ItemSelecterManagerInterface) {
            itemSelecter = (ItemSelecterManagerInterface) context;
        }
    }

    @Override
    public void setCreateFolderMode(boolean createFolderMode) {
        // Uses the page's spaceLocation as the place for the new folder and passes the mode flag
        // on unchanged.
        itemEventProcesser.createFolder(spaceLocation, createFolderMode);
    }

    @Override
    public String getPageTitle() {
        return ItemHolderTools.getSpaceName(getContext(), spaceType);
    }

    @Override
    public Permissions[] getFolderPermissions() {
        // Returns no folder permissions, while getSpacePermissions below returns every
        // SpacePermission value.
        return null;
    }

    @Override
    public SpaceType getSpaceType() {
        return spaceType;
    }

    @Override
    public SpacePermission[] getSpacePermissions() {
        return SpacePermission.values();
    }

    @Override
    public SpaceLocation getSpaceLocation() {
        return spaceLocation;
    }
}
