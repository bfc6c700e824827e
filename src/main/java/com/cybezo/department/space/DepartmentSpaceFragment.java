/*
 * Shows a department's space: a files tab and a members tab, an action bar whose title opens a
 * dropdown, and icons that open a new-folder menu or toggle the department's "common use"
 * bookmark. The Department from the arguments drives the tab titles, the action bar and the create
 * permission, and it is reloaded from DepartmentService whenever the page becomes visible. A
 * multi-select presenter created in onAttach is checked in bindActionLayoutManager. In select mode
 * the presenter fills the action bar; otherwise the department bar is built. Selection and mode
 * changes rebind the bar, while stopping and tab switches end select mode. Bookmark callbacks
 * refresh the mark icon on the UI thread.
 */
package com.cybezo.department.space;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.cybezo.SlidingMenuFactory;
import com.cybezo.anim.DropdownMenuMaker;
import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.actionbar.actions.Action;
import com.cybezo.base.actionbar.actions.ActionIconBeen;
import com.cybezo.base.actionbar.listener.OnActionIconClickListener;
import com.cybezo.base.analysis.AnalysisManager;
import com.cybezo.base.common.MenuItemBean;
import com.cybezo.base.common.UserGuide;
import com.cybezo.base.dialog.bottomsliding.BottomSlidingNewDialog;
import com.cybezo.base.dialog.bottomsliding.listener.MenuItemClickListener;
import com.cybezo.base.dialog.bottomsliding.listener.MenuItemOperateInterface;
import com.cybezo.base.tab.BaseTabLayoutFragment;
import com.cybezo.folderlist.folderpage.select.IMultiSelectView;
import com.cybezo.folderlist.folderpage.select.MultiSelectManageInterface;
import com.cybezo.folderlist.folderpage.select.MultiSelectPresenter;
import com.cybezo.model.SpaceType;
import com.cybezo.model.bookmark.IBookMarkBean;
import com.cybezo.model.coredata.DepartmentService;
import com.cybezo.model.department.Department;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.permission.SpacePermission;
import com.cybezo.widget.optiondialog.OptionDialog;
import com.cybezo.widget.tablayout.CustomTabLayout;
import com.cybezo.workbench.bookmark.BookMarkPresenter;
import com.cybezo.workbench.bookmark.view.IBookMarkView;
import com.cybezo.zjut.R;

import java.io.Serializable;
import java.util.ArrayList;

public class DepartmentSpaceFragment extends BaseTabLayoutFragment implements IMultiSelectView<BaseItem>, MultiSelectManageInterface<BaseItem>, IBookMarkView {
    Department department;
    BookMarkPresenter bookMarkPresenter;
    ActionLayoutManager actionLayoutManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        department = (Department) getArguments().getSerializable("department");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Ends select mode whenever the fragment stops, so a selection is not kept while the page
        // is in the background.
        multiSelectPresenter.setSelectMode(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both presenters are created in onAttach, which runs before onCreate and view creation.
        // Later callbacks such as onStop, tab selection and bindActionLayoutManager therefore use
        // multiSelectPresenter without null checks.
        bookMarkPresenter = new BookMarkPresenter(this, this);
        multiSelectPresenter = new MultiSelectPresenter<>(this, BaseItem.class);
        multiSelectPresenter.setSelectView(this);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        View view = super.createContentView(inflater, savedInstanceState);
        view.setBackgroundResource(R.color.page_background_default);
        return view;
    }

    @Override
    public void onSelectionChanged() {
        // Every selection change rebinds the stored manager. In select mode this reaches the
        // presenter's updateActionBar, so the bar can reflect the new selection.
        bindActionLayoutManager(actionLayoutManager);
    }

    /**
     * Returns null when no manager is given, which leaves the title without a click handler. The
     * title arrow points up while the dropdown, holding a single SpaceType for this department, is
     * open, and flips back down on dismiss.
     */
    private View.OnClickListener createDropdownListener(final ActionLayoutManager actionLayoutManager) {

        if (actionLayoutManager != null) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionLayoutManager.setTitleIcon(R.drawable.vector_arrow_up);
                    ArrayList<Serializable> sortList = new ArrayList<>();
                    sortList.add(new SpaceType(department));
                    DropdownMenuMaker.getInstance().show(getActivityContext(), getFragmentManager(), actionLayoutManager.getTitleView(), sortList, new OptionDialog.OnDialogStateChangeListener() {
                        @Override
                        public void onShow() {

                        }

                        @Override
                        public void onDismiss() {
                            actionLayoutManager.setTitleIcon(R.drawable.vector_arrow_down);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
            };
        }
        return null;
    }

    /**
     * The plus action opens the new-folder menu. The mark action hands the department to the
     * bookmark presenter with a label chosen from its current state: "delete common use" if it is
     * already frequently used, otherwise "set as common use". Any other action is ignored.
     */
    private OnActionIconClickListener createActionIconListener(final ActionLayoutManager actionLayoutManager) {

        if (actionLayoutManager != null) {
            return new OnActionIconClickListener() {
                @Override
                public void onActionIconClick(View view, ActionIconBeen been) {
                    if (Action.add.equals(been.action)) {
                        showSlidingMenu();
                    } else if (Action.mark.equals(been.action)) {
                        bookMarkPresenter.handleMenuAction(department, getString(department.is_frequently_used() ? R.string.delete_common_use : R.string.set_as_common_use));
                    }
                }
            };
        }
        return null;
    }

    final void showSlidingMenu() {
        BottomSlidingNewDialog slidingDialog = new SlidingMenuFactory(getActivity()).createNewFolderDialog(department);
        slidingDialog.setOnMenuItemClickListener(new MenuItemClickListener() {
            @Override
            public void onMenuItemClick(MenuItemBean menuItem, View view, int position) {
                // The clicked item is offered to the tab fragments in order. The first one that
                // implements MenuItemOperateInterface and returns true handles it, and the click
                // is tracked exactly once before the loop stops. If no tab handles it, nothing is
                // tracked.
                for (Fragment f : getTabFragments()) {
                    if (f != null && f instanceof MenuItemOperateInterface) {
                        if (((MenuItemOperateInterface) f).handleMenuItemClick(menuItem, view, department)) {
                            AnalysisManager.trackMenuClick(getContext(), menuItem.text);
                            break;
                        }
                    }
                }
            }
        });
        slidingDialog.show(getActivityContext(), "department_small_plus");
    }

    /**
     * Swaps only the mark icon, using vector_action_generaled when the department is frequently
     * used and vector_action_general otherwise. It does nothing until a manager is bound and a
     * department exists.
     */
    final void refreshMarkAction() {
        if (actionLayoutManager != null && department != null) {
            actionLayoutManager
                    .updateActionIcon(new ActionIconBeen(department.is_frequently_used() ? R.drawable.vector_action_generaled : R.drawable.vector_action_general,
                            Action.mark, "marked"));
        }
    }

    @Override
    public void bindActionLayoutManager(ActionLayoutManager layoutManager) {
        super.bindActionLayoutManager(layoutManager);
        // A null manager still reaches super, but the previously stored manager is kept and the
        // bar is left as it was.
        if (layoutManager != null) {
            actionLayoutManager = layoutManager;
            // In select mode the presenter owns the bar, and the department title and icons are
            // not built.
            if (multiSelectPresenter.isSelectMode()) {
                multiSelectPresenter.updateActionBar(layoutManager, false);
                return;
            }

            // The normal bar has no back button, the department name with a down arrow that opens
            // the dropdown, and plus and mark icons whose clicks go to createActionIconListener.
            layoutManager.setParams(
                    ActionLayoutManager.Params.newBuilder().setBackVisible(false).setTitle(department.getName())
                            .setOnTitleClickListener(createDropdownListener(layoutManager))
                            .setTitleIcon(R.drawable.vector_arrow_down)
                            .addActionIcon(new ActionIconBeen(R.drawable.vector_action_plus, Action.add, "plus"))
                            .addActionIcon(new ActionIconBeen(department.is_frequently_used() ? R.drawable.vector_action_generaled : R.drawable.vector_action_general,
                                    Action.mark, "marked")).setOnActionIconClickListener(createActionIconListener(layoutManager))
                            .build());
            // The plus icon is enabled only when the department's permissions include
            // create_folder.
            layoutManager.setActionEnabled(Action.add, SpacePermission.contains(department.getPermissions(),
                    SpacePermission.create_folder));

        }
    }

    @Override
    protected void initTabs() {
        // Both tabs receive this fragment's arguments, so each sees the same "department" entry.
        addTab(getString(R.string.my_department_file),
                "tag1", DepartmentSpaceFolderListFragment.class, getArguments());
        StringBuilder memberBuilder = new StringBuilder(getString(R.string.department_member));
        // The member count is appended only when positive. For example, 12 users gives
        // "<department_member> 12", while a count of 0 leaves the bare label.
        if (department.getUser_count() > 0) {
            memberBuilder.append(" ").append(department.getUser_count());
        }
        addTab(memberBuilder.toString(),
                "tag2", DepartmentSpaceMemberListFragment.class, getArguments());
    }

    @Override
    protected String getPageName() {
        return DepartmentSpaceFragment.class.getSimpleName();
    }

    @NonNull
    @Override
    public String getUniqueTag() {
        // Reads the argument directly instead of the field set in onCreate. The tag is keyed by
        // department id, e.g. "...DepartmentSpaceFragment@42", so pages for different departments
        // get distinct tags. Without arguments or a department it falls back to the inherited tag.
        Bundle argument = getArguments();
        if (argument != null) {
            Department department = (Department) argument.getSerializable("department");
            if (department != null) {
                return getClass().getName() + "@" + department.getId();
            }
        }
        return super.getUniqueTag();
    }

    @Override
    public void onPageVisibilityChanged(boolean pending, Bundle result) {
        super.onPageVisibilityChanged(pending, result);
        // When the page becomes visible (pending true), the department is reloaded by id from
        // local storage. If a record is found, it replaces the field for later bindings and the
        // mark icon is refreshed; if not, the old object stays.
        if (pending) {
            Department localDepartment = DepartmentService.getInstance(getActivity()).queryById((long) department.getId());
            if (localDepartment != null) {
                department = localDepartment;
                refreshMarkAction();
            }
            // Show the guide on the mark action once the action bar has been laid out
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The manager and the mark view are checked again inside the task, because
                    // binding can change during the 300 ms delay.
                    if (actionLayoutManager != null && actionLayoutManager.getActionView(Action.mark) != null) {
                        UserGuide.showMarkGuide(getContext(), actionLayoutManager.getActionView(Action.mark));
                    }
                }
            }, 300L);
        }
    }

    @Override
    public void onSelectModeChanged(boolean pending) {
        bindActionLayoutManager(actionLayoutManager);
    }

    @Override
    public void onBookMarkChanged(IBookMarkBean bookMarkBean, boolean result) {
        // The icon update is posted to the UI thread because it changes views. The callback's
        // result flag is not used; the icon follows the department field's is_frequently_used
        // value.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshMarkAction();
            }
        });
    }

    @Override
    public void onTabSelected(CustomTabLayout.Tab tab) {
        super.onTabSelected(tab);
        // Selecting a different tab ends select mode, so a selection made in one tab does not
        // carry over to the next.
        multiSelectPresenter.setSelectMode(false);
    }

    /**
     * Created in onAttach and exposed through getMultiSelectPresenter. Its select mode decides
     * which action bar bindActionLayoutManager builds.
     */
    private MultiSelectPresenter<BaseItem> multiSelectPresenter;

    @Override
    public MultiSelectPresenter<BaseItem> getMultiSelectPresenter() {
        return multiSelectPresenter;
    }

    @Override
    public void onTabReselected(CustomTabLayout.Tab tab) {
        super.onTabReselected(tab);
        // Reselecting the current tab also ends select mode, matching onTabSelected.
        multiSelectPresenter.setSelectMode(false);
    }
}
