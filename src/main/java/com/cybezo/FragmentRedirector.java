package com.cybezo;

import android.os.Bundle;

import com.cybezo.base.fragmentstack.FragmentIntent;
import com.cybezo.base.fragmentstack.FragmentStackContext;
import com.cybezo.contacts.addcontact.colleague.AllColleagueSelectListFragment;
import com.cybezo.contacts.addcontact.ContactSelectParams;
import com.cybezo.folderlist.browser.NoPermissionFolderFragment;
import com.cybezo.folderlist.folderpage.TrashFolderFragment;
import com.cybezo.folderlist.home.FolderMainPage;
import com.cybezo.folderlist.offline.OfflineFileListFragmentV2;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.model.DataTypes;
import com.cybezo.model.SpaceType;
import com.cybezo.model.department.Department;
import com.cybezo.model.item.FolderItem;

/**
 * Opens the pages of the Files stack (and of the stacks that register the same actions, such as
 * the folder picker's): a folder, a space, a place given as a SpaceLocation. The page opens on
 * top of the stack of the page (or stack) it is asked from.
 */
public class FragmentRedirector {
    public static final String ACTION_FOLDER_DETAIL = "action_folder_detail";
    public static final String ACTION_PERSONAL_SPACE = "action_personal_space";
    public static final String ACTION_COLLABORATION_SPACE = "action_collaboration_space";
    public static final String ACTION_EXTERNAL_COLLABORATION_SPACE = "action_external_collaboration_space";
    public static final String ACTION_DEPARTMENT_SPACE = "action_department_space";

    /**
     * The home page of the Files tab, at the bottom of its stack.
     */
    public static void showDefaultPage(FragmentStackContext context) {
        context.startFragment(new FragmentIntent(FolderMainPage.class));
    }

    /**
     * The folder's page, on the tab defaultTab (a FolderDetailFragment.TAG name; null for the
     * files).
     */
    public static void openFolder(FragmentStackContext context, FolderItem folder, String defaultTab) {
        Bundle data = new Bundle();
        data.putString("folder_detail_default_type", defaultTab);
        openFolder(context, folder, data);
    }

    private static void openFolder(FragmentStackContext context, FolderItem folder, Bundle data) {
        Bundle arguments = data == null ? new Bundle() : new Bundle(data);
        arguments.putSerializable("ItemInfo", folder);
        context.startFragment(new FragmentIntent(ACTION_FOLDER_DETAIL).bundle(arguments));
    }

    /**
     * A folder the user has no permission on, listed as far as the user may see it; reviewId
     * (above 0) is the review through which a reviewer opens it.
     */
    public static void openNoPermissionFolder(FragmentStackContext context, FolderItem folder, long reviewId) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("ItemInfo", folder);
        arguments.putLong("review_id", reviewId);
        context.startFragment(new FragmentIntent(NoPermissionFolderFragment.class).bundle(arguments));
    }

    public static void openPersonalSpace(FragmentStackContext context) {
        openPersonalSpace(context, null);
    }

    private static void openPersonalSpace(FragmentStackContext context, Bundle data) {
        context.startFragment(new FragmentIntent(ACTION_PERSONAL_SPACE).bundle(data));
    }

    public static void openCollabSpace(FragmentStackContext context) {
        openCollabSpace(context, null);
    }

    private static void openCollabSpace(FragmentStackContext context, Bundle data) {
        context.startFragment(new FragmentIntent(ACTION_COLLABORATION_SPACE).bundle(data));
    }

    /**
     * The folders an outside enterprise or user shares with the user.
     */
    public static void openExternalSpace(FragmentStackContext context, DataTypes.ExternalCoactor coactor) {
        openExternalSpace(context, coactor, null);
    }

    private static void openExternalSpace(FragmentStackContext context, DataTypes.ExternalCoactor coactor, Bundle data) {
        Bundle arguments = data == null ? new Bundle() : new Bundle(data);
        arguments.putSerializable("external_coactor", coactor);
        context.startFragment(new FragmentIntent(ACTION_EXTERNAL_COLLABORATION_SPACE).bundle(arguments));
    }

    public static void openDepartmentSpace(FragmentStackContext context, Department department) {
        openDepartmentSpace(context, department, null);
    }

    private static void openDepartmentSpace(FragmentStackContext context, Department department, Bundle data) {
        Bundle arguments = data == null ? new Bundle() : new Bundle(data);
        arguments.putSerializable("department", department);
        context.startFragment(new FragmentIntent(ACTION_DEPARTMENT_SPACE).bundle(arguments));
    }

    /**
     * The files kept on this device for use offline.
     */
    public static void openOfflineSpace(FragmentStackContext context) {
        context.startFragment(new FragmentIntent(OfflineFileListFragmentV2.class));
    }

    public static void openTrashSpace(FragmentStackContext context) {
        context.startFragment(new FragmentIntent(TrashFolderFragment.class));
    }

    /**
     * A department of the colleague picker, with the picker's settings.
     */
    public static void openDepartment(FragmentStackContext context, Department department, ContactSelectParams params, boolean showActionBar) {
        context.startFragment(new FragmentIntent(AllColleagueSelectListFragment.class)
                .bundle(AllColleagueSelectListFragment.createArguments(department, params, showActionBar)));
    }

    /**
     * The page of a place: its folder, or the space it names. data goes to that page's arguments
     * (a created item it should open, for example).
     */
    public static void redirectTo(FragmentStackContext context, SpaceLocation location, Bundle data) {
        if (location.folderItem != null) {
            openFolder(context, location.folderItem, data);
            return;
        }
        SpaceType space = location.spaceType;
        if (space.department != null) {
            openDepartmentSpace(context, space.department, data);
        } else if (space.isType(SpaceType.Type.personal_space)) {
            openPersonalSpace(context, data);
        } else if (space.isType(SpaceType.Type.collab_space)) {
            openCollabSpace(context, data);
        } else if (space.isType(SpaceType.Type.external_space)) {
            openExternalSpace(context, new DataTypes.ExternalCoactor(space.enterprise, space.user), data);
        } else if (space.isType(SpaceType.Type.offline_space)) {
            openOfflineSpace(context);
        } else if (space.isType(SpaceType.Type.trash_space)) {
            openTrashSpace(context);
        }
    }
}
