/*
 * Hosts the folder pages in a stack that acts as the root stack. When the view is created, it
 * registers five action keys, each mapped to a folder fragment class, and shows the default page
 * unless state is being restored. Each time the page becomes visible, it waits 300 milliseconds
 * and then shows the user guide anchored to the action bar title. When detached, it asks the page
 * host to update once the lifecycle is resumed.
 */
package com.cybezo.folderlist.home;

import android.arch.lifecycle.Lifecycle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.cybezo.FragmentRedirector;
import com.cybezo.base.common.UserGuide;
import com.cybezo.base.fragmentstack.BaseStackFragment;
import com.cybezo.base.fragmentstack.FragmentStackManager;
import com.cybezo.department.space.DepartmentSpaceFragment;
import com.cybezo.folderlist.folderpage.CollabExternalFolderFragment;
import com.cybezo.folderlist.folderpage.CollaberFolderFragment;
import com.cybezo.folderlist.folderpage.PersonalFolderFragment;
import com.cybezo.folderlist.folderpage.folderdetail.FolderDetailFragment;

public class HomeFolderStackFragment extends BaseStackFragment {
    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        final View contentView = super.createContentView(inflater, savedInstanceState);
        // These registrations happen before the default page is shown below, so every action key
        // is mapped by then.
        FragmentStackManager fragmentManager = getFragmentStackManager();
        fragmentManager.register("action_department_space", DepartmentSpaceFragment.class);
        fragmentManager.register("action_folder_detail", FolderDetailFragment.class);
        fragmentManager.register("action_collaboration_space", CollaberFolderFragment.class);
        fragmentManager.register("action_external_collaboration_space", CollabExternalFolderFragment.class);
        fragmentManager.register("action_personal_space", PersonalFolderFragment.class);

        // A non-null bundle means the fragment is being recreated, and the default page is not
        // shown again.
        if (savedInstanceState == null) {
            //如果没有初始数据，则显示默认界面
            FragmentRedirector.showDefaultPage(fragmentManager);
        }
        return contentView;

    }


    @Override
    public void onPageVisibilityChanged(boolean visible, Bundle arguments) {
        super.onPageVisibilityChanged(visible, arguments);

        if (visible) {
            // After the delay the action bar or its title view may not exist, so both are checked
            // before the guide is shown.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActionLayoutManager() != null && getActionLayoutManager().getTitleView() != null) {
                        showUserGuide(getActionLayoutManager().getTitleView());
                    }
                }
            }, 300);
        }
    }

    private void showUserGuide(View user) {
        UserGuide.show(getContext(), user);
    }

    @Override
    protected String getPageName() {
        return HomeFolderStackFragment.class.getSimpleName();
    }


    @Override
    public boolean isRootStack() {
        return true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The host update is passed to runOnLifecycle with the RESUMED state, not called directly
        // from onDetach.
        runOnLifecycle(new Runnable() {
            @Override
            public void run() {
                getPageHost().update();
            }
        }, Lifecycle.State.RESUMED);
    }
}
