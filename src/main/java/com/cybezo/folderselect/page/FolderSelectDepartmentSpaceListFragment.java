/*
 * Turns the department space list page into a folder-picker page. Department rows open that
 * department's space, folder rows open the folder, and other rows toggle selection only when the
 * host activity accepts the click. The search row stays but its input frame is hidden, and the
 * page gets the default background. Title, space type, location and permissions all come from the
 * inherited department field, and setCreateFolderMode passes the department's location and the
 * mode to the event processor, whose create-folder presenter onCreate installs. getUniqueTag gives
 * each department's page its own tag.
 */
package com.cybezo.folderselect.page;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.cybezo.FragmentRedirector;
import com.cybezo.base.framework.select.SelectManager;
import com.cybezo.creatfolder.presenter.CreateFolderPresenter;
import com.cybezo.creatfolder.presenter.SimpleCreateItemInterface;
import com.cybezo.department.delegate.DepartmentSpaceItemDelegate;
import com.cybezo.department.space.DepartmentSpaceFolderListFragment;
import com.cybezo.difflist.DelegateViewBindFilter;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.folderlist.adapters.element.SearchElement;
import com.cybezo.folderlist.adapters.element.SearchElementDelegate;
import com.cybezo.folderlist.holder.FileInfoHolder;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.folderselect.file.ItemSelecterManagerInterface;
import com.cybezo.folderselect.folder.FolderSelectItemDelegate;
import com.cybezo.folderselect.folder.FolderSelecterPageInterface;
import com.cybezo.model.SpaceType;
import com.cybezo.model.department.Department;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.permission.Permissions;
import com.cybezo.model.permission.SpacePermission;
import com.cybezo.zjut.R;

import java.io.Serializable;

public class FolderSelectDepartmentSpaceListFragment extends DepartmentSpaceFolderListFragment implements FolderSelecterPageInterface {

    /**
     * Null unless the host activity implements ItemSelecterManagerInterface. Both the click
     * handler and the bind filter check for that.
     */
    ItemSelecterManagerInterface itemSelecter;

    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        View view = super.createContentView(inflater, savedInstanceState);
        view.setBackgroundResource(R.color.page_background_default);
        return view;
    }

    @Override
    public void setCreateFolderMode(boolean createFolderMode) {
        // Builds the location straight from the department, whereas getSpaceLocation wraps the
        // department in a SpaceType first.
        SpaceLocation selectLocation = new SpaceLocation(department);
        eventProcesser.createFolder(selectLocation, createFolderMode);
    }

    public boolean isItemSelected(Serializable item) {
        return SelectManager.isSelected(this, item);
    }

    @Override
    public String getPageTitle() {
        // Returns null instead of reading the name when no department is set.
        if (department != null) {
            return department.getName();
        } else {
            return null;
        }
    }

    @NonNull
    @Override
    public String getUniqueTag() {
        // The tag comes from the arguments bundle, not the department field. Example: a department
        // with id 42 gives the class name followed by @42, so pages for different departments
        // differ. Without a department argument, the inherited tag is used.
        Bundle arguments = getArguments();
        if (arguments != null) {
            Department department = (Department) arguments.getSerializable("department");
            if (department != null) {
                return this.getClass().getName() + "@" + department.getId();
            }
        }
        return super.getUniqueTag();
    }

    @Override
    public Permissions[] getFolderPermissions() {
        return null;
    }

    @Override
    protected SearchElementDelegate createSearchDelegate() {
        SearchElementDelegate delegate = super.createSearchDelegate();
        delegate.setViewBindFilter(new DelegateViewBindFilter<SearchElement>() {
            @Override
            public void bindItemView(SearchElement item, int index, @NonNull RecyclerView.ViewHolder holder) {
                // The null check lets binding go on if the row has no such frame. GONE also
                // removes the frame's space from the layout.
                View viewById = holder.itemView.findViewById(R.id.frame_search_input);
                if (viewById != null) {
                    viewById.setVisibility(View.GONE);
                }
            }
        });
        return delegate;
    }

    @Override
    protected DepartmentSpaceItemDelegate createItemDelegate() {
        DepartmentSpaceItemDelegate itemDelegate = new DepartmentSpaceItemDelegate(getActivity());
        itemDelegate.setOnItemClickListener(new ItemClickListener<Department>() {
            @Override
            public void onItemClick(View v, Department item, int position) {
                // Department rows navigate into that department's space and are never selected.
                FragmentRedirector.openDepartmentSpace(FolderSelectDepartmentSpaceListFragment.this, item);
            }
        });
        return itemDelegate;
    }

    @Override
    protected ListAdapterDelegate<BaseItem> createFileDelegate() {
        FolderSelectItemDelegate selectItemDelegate = new FolderSelectItemDelegate(getContext());
        selectItemDelegate.setOnItemClickListener(new ItemClickListener<BaseItem>() {
            @Override
            public void onItemClick(View v, BaseItem item, int position) {
                if (item instanceof FolderItem) {
                    FragmentRedirector.openFolder(FolderSelectDepartmentSpaceListFragment.this, (FolderItem) item, null);
                } else {
                    // An accepted click flips the item's selection, and a second accepted click
                    // undoes it.
                    if (itemSelecter != null && itemSelecter.onItemClick(item, v)) {
                        SelectManager.setSelected(FolderSelectDepartmentSpaceListFragment.this, item, !isItemSelected(item));
                    }
                }
            }
        });
        // Passes setContentAlpha true when there is no selecter activity or when it accepts this
        // item.
        selectItemDelegate.setViewBindFilter(new DelegateViewBindFilter<BaseItem>() {
            @Override
            public void bindItemView(BaseItem item, int index, @NonNull RecyclerView.ViewHolder holder) {
                ((FileInfoHolder) holder).setContentAlpha(itemSelecter == null || itemSelecter.canSelect(item));
            }
        });
        return selectItemDelegate;
    }

    @Override
    public boolean isSelectEnabled() {
        return true;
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
        eventProcesser.setCreateFolderPresenter(new CreateFolderPresenter(this, new SimpleCreateItemInterface()));
    }

    @Override
    public SpaceType getSpaceType() {
        if (department != null) {
            // Builds a new SpaceType on each call from the current department.
            return new SpaceType(department);
        } else {
            return null;
        }
    }

    @Override
    public SpacePermission[] getSpacePermissions() {
        // Parses the permissions stored on the department into SpacePermission values.
        return SpacePermission.parse(department.getPermissions());
    }

    @Override
    public SpaceLocation getSpaceLocation() {
        // Goes through getSpaceType, so a missing department yields null here as well.
        SpaceType spaceType = getSpaceType();
        if (spaceType != null) {
            return new SpaceLocation(spaceType);
        }
        return null;
    }
}
