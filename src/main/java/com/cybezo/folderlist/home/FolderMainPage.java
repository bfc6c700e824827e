/*
 * Builds the folder home page as one scrolling list of section fragments, once the signed-in user
 * is known. Each time the page becomes visible it reads the user from SettingProvider; if there is
 * none yet, it shows the loading state and checks again until one appears. setupListForUser then
 * registers the sections in display order with a FragmentMixedManager and hands it to the
 * MixedRecyclerView, which loads them. Pull-to-refresh reloads the list, and the list's
 * refresh-state callback turns the spinner on and off. The action bar title opens a dropdown menu
 * and flips its arrow icon while the menu is open.
 */
package com.cybezo.folderlist.home;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;

import com.cybezo.anim.DropdownMenuMaker;
import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.analysis.AnalysisManager;
import com.cybezo.base.analysis.EventType;
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.ext.annotations.ViewBind;
import com.cybezo.ext.annotations.ViewBinder;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.user.UserInfo;
import com.cybezo.widget.mixedlist.FragmentMixedManager;
import com.cybezo.widget.mixedlist.MixedRecyclerView;
import com.cybezo.widget.optiondialog.OptionDialog;
import com.cybezo.widget.view.CustomRefreshLayout;
import com.cybezo.widget.view.PageContainer;
import com.cybezo.zjut.R;

public class FolderMainPage extends BaseFragment {
    @ViewBind(id = R.id.list)
    MixedRecyclerView mixedListView;

    @ViewBind(id = R.id.refresh_layout)
    CustomRefreshLayout refreshLayout;


    @ViewBind(id = R.id.page_content)
    private PageContainer pageContainer;

    //用户信息未就绪时显示加载状态，并每300毫秒重试
    private void delayLoadUser() {
        pageContainer.setIsLoading(true);
        refreshLayout.setVisibility(View.VISIBLE);
        // The Runnable posts itself again while the contact is still null, so the check repeats
        // until a user is found; there is no retry limit.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                final UserInfo user = SettingProvider.getContact(getContext());
                if (user == null) {
                    //继续延时
                    postDelayed(this, 300);
                    return;
                }
                setupListForUser(user);
            }
        }, 300);
    }

    /**
     * Runs again on every visible event, building a new manager each time. The order of the add
     * calls below is the order of sections on screen.
     */
    private void setupListForUser(@NonNull UserInfo user) {
        pageContainer.setIsLoading(false);
        refreshLayout.setVisibility(View.VISIBLE);


        // The child fragment manager makes the section fragments children of this page rather than
        // of the activity.
        final FragmentMixedManager manager = new FragmentMixedManager(getChildFragmentManager());
        //搜索
        manager.add(HomeSearchFragment.class, "tag_search");
        //上传
        manager.add(HomeUploadFragment.class, "tag_upload");
        manager.add(HomeDividerFragment.class, "tag_divider_1");
        //个人空间或者我的公司
        final boolean isPersonal = user.isPersonal_user();
        final String myFile = isPersonal ? getString(R.string.menu_all_folder) : getString(R.string.menu_drop_my_company_files);
        // Personal users get the all-folders title and tag; company users get the company-files
        // title and tag.
        manager.add(HomeTitleFragment.class, isPersonal ? "tag_title_all_file" : "tag_title_my_company_file"
                , HomeTitleFragment.createArguments(myFile, null));

        final boolean showPerson = user.isDisplay_personal_files_before_departments();
        // Exactly one of this block and the one below runs, so the personal-and-collaboration
        // section appears once, either before or after the department section. For example, with
        // the flag true the order is title, personal/collab, department; with it false it is
        // title, department, personal/collab.
        if (showPerson) {
            //个人文件和协作文件
            manager.add(HomePersonalAndCollabFragment.class, "tag_title_personal_and_collaboration");
        }

        if (!user.isPersonal_user()) {
            // The department section is added only for company users whose space department status
            // is non-zero.
            if (user.getSpaceDepartmentStatus() != 0) {
                manager.add(FolderMainDepartmentDataFragment.class, "tag_my_company_folder");
            }
        }

        if (!showPerson) {
            //个人文件和协作文件
            manager.add(HomePersonalAndCollabFragment.class, "tag_title_personal_and_collaboration");
        }

        //外部协作空间
        String tag = "tag_external";
        // Company users get an extra divider and a titled header over the external list; personal
        // users get the external list with no header.
        if (!user.isPersonal_user()) {
            manager.add(HomeDividerFragment.class, "tag_divider_3");
            manager.add(HomeTitleFragment.class, "tag_title_external"
                    , HomeTitleFragment.createArguments(getString(R.string.external_collab_files), null), tag);
        }
        manager.add(HomeExternalFragment.class, "tag_external");

        // The fourth argument to the next add is "tag_external" for company users, the same value
        // given to the external title, and null for personal users.
        tag = user.isPersonal_user() ? null : tag;
        manager.add(HomeDividerFragment.class, "tag_divider_4", null, tag);

        //其他
        manager.add(HomeOtherItemFragment.class, "tag_other_items");
        manager.add(HomeDividerFragment.class, "tag_divider_5");

        mixedListView.setup(manager);
        mixedListView.reload();
    }


    @Override
    protected View createContentView(@NonNull LayoutInflater inflater, Bundle bundle) {
        final View contentView = inflater.inflate(R.layout.folder_home_page_new, null);
        // Binding must come before the listener setup below, because refreshLayout and
        // mixedListView are null until the annotated fields are filled.
        ViewBinder.bind(this, contentView);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                mixedListView.reload();
            }
        });
        mixedListView.addItemDecoration(new ListDividerItemDecoration(getContext()));
        mixedListView.setMixedRefreshStateListener(new MixedRecyclerView.OnMixedRefreshStateListener() {
            @Override
            public void onRefreshStateChanged(int refreshState) {
                // The spinner stays on for every state except REFRESH_STATE_FINISH, so it stops
                // only when the list reports that loading has finished.
                refreshLayout.setRefreshing(refreshState != MixedRecyclerView.REFRESH_STATE_FINISH);
            }
        });
        return contentView;
    }

    @Override
    public void bindActionLayoutManager(final ActionLayoutManager manager) {
        // The action bar is configured only when a manager is supplied; with null the title keeps
        // its current state.
        if (manager != null) {
            manager.setParams(ActionLayoutManager.Params.newBuilder().setTitle(getString(R.string.File)).setTitleIcon(R.drawable.vector_arrow_down).setOnTitleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The arrow points up while the dropdown is open and is set back to down in
                    // onDismiss.
                    manager.setTitleIcon(R.drawable.vector_arrow_up);
                    AnalysisManager.onEvent(getContext(), EventType.Click_FolderMain_OpenGoto);
                    DropdownMenuMaker.getInstance().show(getActivityContext(), getFragmentManager(), manager.getTitleView(), null, new OptionDialog.OnDialogStateChangeListener() {
                        @Override
                        public void onShow() {
                        }

                        @Override
                        public void onDismiss() {
                            manager.setTitleIcon(R.drawable.vector_arrow_down);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                }
            }).setTitleClickable(true).setBackVisible(false).build());
        }
    }

    @Override
    public void onPageVisibilityChanged(boolean visible, Bundle arguments) {
        super.onPageVisibilityChanged(visible, arguments);
        if (visible) {
            final UserInfo user = SettingProvider.getContact(getContext());
            if (user == null) {
                //设置延迟加载
                delayLoadUser();
                return;
            }
            setupListForUser(user);
        }
    }

    @Override
    protected String getPageName() {
        return FolderMainPage.class.getSimpleName();
    }
}
