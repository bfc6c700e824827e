/*
 * A stack container page that opens the right folder or space page once it first becomes visible.
 * Static builders pack the space location and flags into arguments, and onCreate unpacks them into
 * fields. createContentView registers the action names the stack can push, and the action bar is
 * reduced when go-to is off. redirectToSpace then opens a specific folder when one is given,
 * choosing between the normal and the no-permission folder page. Otherwise it opens the space
 * named by the location's type.
 */
package com.cybezo.folderlist.browser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.FragmentRedirector;
import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.fragmentstack.BaseStackFragment;
import com.cybezo.base.fragmentstack.FragmentStackManager;
import com.cybezo.department.space.DepartmentSpaceFragment;
import com.cybezo.folderlist.folderpage.CollabExternalFolderFragment;
import com.cybezo.folderlist.folderpage.CollaberFolderFragment;
import com.cybezo.folderlist.folderpage.PersonalFolderFragment;
import com.cybezo.folderlist.folderpage.folderdetail.FolderDetailFragment;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.model.DataTypes;
import com.cybezo.model.SpaceType;

/**
 * 栈管理
 */
public class FolderBrowserStackFragment extends BaseStackFragment {
    /**
     * Builds arguments for the review path: go-to off and no prior access, so redirectToSpace
     * opens the folder's no-permission page with this review id.
     */
    public static Bundle buildReviewArguments(SpaceLocation spaceLocation, long reviewId) {
        Bundle args = new Bundle();
        args.putSerializable("spaceLocation", spaceLocation);
        args.putSerializable("containGoTo", false);
        args.putBoolean("has_access_already", false);
        // Stored as a serializable Long; onCreate reads it back with getLong.
        args.putSerializable("review_id", reviewId);
        return args;
    }


    /**
     * @param hasAccessAlready 是否已经有权限时使用
     */
    public static Bundle buildArguments(SpaceLocation spaceLocation, boolean containGoTo, boolean hasAccessAlready, String folderDetailTypeDefault) {
        Bundle args = new Bundle();
        args.putSerializable("spaceLocation", spaceLocation);
        args.putSerializable("containGoTo", containGoTo);
        args.putBoolean("has_access_already", hasAccessAlready);
        args.putString("folder_detail_default_type", folderDetailTypeDefault);
        return args;
    }

    private SpaceLocation location;
    private boolean containGoTo;//是否包含转到操作

    private boolean hasAccessAlready;//是否已经访问过
    private String folderDetailDefaultType;

    /**
     * Stays -1 only until onCreate, which overwrites it with the argument; a value of 0 or less
     * means "no review".
     */
    private long reviewId = -1L;

    @Override
    public boolean isStackContainer() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        location = (SpaceLocation) arguments.getSerializable("spaceLocation");
        containGoTo = arguments.getBoolean("containGoTo");
        hasAccessAlready = arguments.getBoolean("has_access_already");
        folderDetailDefaultType = arguments.getString("folder_detail_default_type");
        // Arguments built by buildArguments have no review id, so this reads 0, which the reviewId
        // > 0 check treats the same as -1.
        reviewId = arguments.getLong("review_id");
    }

    @Override
    protected View createContentView(LayoutInflater mInflater, Bundle savedInstanceState) {
        View view = super.createContentView(mInflater, savedInstanceState);
        final FragmentStackManager stackManager = getFragmentStackManager();
        //添加部门空间管理
        stackManager.register("action_department_space", DepartmentSpaceFragment.class);
        stackManager.register("action_folder_detail", FolderDetailFragment.class);
        stackManager.register("action_collaboration_space", CollaberFolderFragment.class);
        stackManager.register("action_external_collaboration_space", CollabExternalFolderFragment.class);
        stackManager.register("action_personal_space", PersonalFolderFragment.class);
        return view;
    }

    @Override
    protected ActionLayoutManager createActionLayoutManager(ViewGroup rootView) {
        // With go-to off, the action bar is built without search, go-to or menu.
        if (containGoTo) {
            return super.createActionLayoutManager(rootView);
        }
        return new ActionLayoutManager(getActivity(),
                rootView, ActionLayoutManager.Config.builder().setSearchEnabled(false).setGoToEnabled(false).setMenuEnabled(false).build());
    }
    @Override
    public void onPageVisibilityChanged(boolean visible, Bundle data) {
        super.onPageVisibilityChanged(visible, data);
        // Redirects only on a visibility change that carries no data.
        if (visible && data == null) {
            redirectToSpace();
        }
    }

    private void redirectToSpace() {
        final FragmentStackManager stackManager = getFragmentStackManager();
        final SpaceType spaceType = location.spaceType;

        // A folder in the location takes priority over the space type, and the method stops after
        // opening it. With access the folder opens on the default detail tab; without access it
        // opens the no-permission page, with the review id or -1.
        if (location.folderItem != null) {
            if (hasAccessAlready) {
                FragmentRedirector.openFolder(stackManager, location.folderItem, folderDetailDefaultType);
            } else {
                if(reviewId > 0){
                    FragmentRedirector.openNoPermissionFolder(stackManager, location.folderItem, reviewId);
                }else{
                    FragmentRedirector.openNoPermissionFolder(stackManager, location.folderItem, -1);
                }
            }
            return;
        }
        if (spaceType == null) {
            return;
        }
        String type = spaceType.type;
        // The type string is compared against the enum constant names. A department space with no
        // department opens nothing.
        if (SpaceType.Type.department_space.name().equals(type)) {
            if (spaceType.department != null) {
                FragmentRedirector.openDepartmentSpace(stackManager, spaceType.department);
            }
        } else if (SpaceType.Type.external_space.name().equals(type)) {
            // The enterprise wins when both it and the user are set; with neither, the external
            // space still opens with empty params.
            DataTypes.ExternalCoactor params = new DataTypes.ExternalCoactor();
            if (spaceType.enterprise != null) {
                params.enterprise = spaceType.enterprise;
            } else if (spaceType.user != null) {
                params.user = spaceType.user;
            }
            FragmentRedirector.openExternalSpace(stackManager, params);
        }
        // A separate chain from the department and external checks; a given type string matches at
        // most one branch across both chains.
        if(SpaceType.Type.personal_space.name().equals(type)){
            FragmentRedirector.openPersonalSpace(stackManager);
        }else if(SpaceType.Type.collab_space.name().equals(type)){
            FragmentRedirector.openCollabSpace(stackManager);
        }else if(SpaceType.Type.offline_space.name().equals(type)){
            FragmentRedirector.openOfflineSpace(stackManager);
        }else if(SpaceType.Type.trash_space.name().equals(type)){
            FragmentRedirector.openTrashSpace(stackManager);
        }
    }


    @Override
    protected String getPageName() {
        return FolderBrowserStackFragment.class.getSimpleName();
    }
}
