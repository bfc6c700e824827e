/*
 * Owns the two objects that the picker's fragments reach through its interfaces: a
 * SelectManager<User> holding the pick and a FragmentStackManager for the department pages. The
 * intent supplies the params, a list handed to SelectManager.addItems, and the members picked
 * beforehand. Each selection change recounts users, departments and groups into the bottom bar,
 * and confirm returns the pick as the result. A search fragment can be laid over the stack. A
 * result from the picked-members list replaces the selection and redraws every list on the page.
 */
package com.cybezo.contacts.addcontact;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.fragmentstack.FragmentIntent;
import com.cybezo.base.fragmentstack.FragmentStackManageInterface;
import com.cybezo.base.fragmentstack.FragmentStackManager;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.base.framework.select.SelectChangedListener;
import com.cybezo.base.framework.select.SelectManageInterface;
import com.cybezo.base.framework.select.SelectManager;
import com.cybezo.contacts.addcontact.common.SelectedCalleagueTabLayout;
import com.cybezo.contacts.addcontact.presenter.EditMemberPresenter;
import com.cybezo.contacts.addcontact.view.IColleagueSelectManageView;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.department.Department;
import com.cybezo.model.user.Group;
import com.cybezo.model.user.User;
import com.cybezo.search.common.IColleagueSearchManageView;
import com.cybezo.search.contact.ContactSearchParams;
import com.cybezo.search.contact.ContactSearchTabFragment;
import com.cybezo.search.contact.ContactType;
import com.cybezo.zjut.R;

import java.util.ArrayList;

/**
 * Picks colleagues department by department. The pages are a stack above a bottom bar that shows
 * what is picked; confirm returns the picked members (EditMemberPresenter.getSelectedMembers
 * reads them). Its extras are those EditMemberPresenter puts.
 */
public class BaseColleagueSelectActivityV2 extends BaseActionBarActivity implements SelectManageInterface, FragmentStackManageInterface, IColleagueSelectManageView, IColleagueSearchManageView {
    protected ContactSelectParams selectParams;
    protected BottomBar bottomBar;
    /**
     * Created later in onCreate than the confirm listener. This works because the listener reads
     * it only when tapped.
     */
    private SelectManager<User> selectManager;
    private FragmentStackManager stackManager;

    /**
     * The bar under the pages: what is picked (a tap shows the picked members) and confirm.
     */
    public static class BottomBar {
        private final TextView selectedInfo;
        private final TextView confirm;

        BottomBar(View root) {
            selectedInfo = (TextView) root.findViewById(R.id.selected_info);
            confirm = (TextView) root.findViewById(R.id.confirm);
        }

        public void setOnSelectedInfoClickListener(View.OnClickListener listener) {
            selectedInfo.setOnClickListener(listener);
        }

        public void setSelectedInfo(String info) {
            selectedInfo.setText(info);
        }

        public void setSelectedInfoEnabled(boolean enabled) {
            selectedInfo.setEnabled(enabled);
        }

        public void setConfirmText(String text) {
            confirm.setText(text);
        }

        public void setConfirmEnabled(boolean enabled) {
            confirm.setEnabled(enabled);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectParams = (ContactSelectParams) getIntent().getSerializableExtra(EditMemberPresenter.EXTRA_SELECT_PARAMS);
        // A missing extra falls back to the builder defaults: several picks allowed, users
        // pickable, groups not, and no count limit.
        if (selectParams == null) {
            selectParams = ContactSelectParams.builder().build();
        }
        setContentView(R.layout.activity_colleague_select);
        stackManager = new FragmentStackManager(this, getSupportFragmentManager());
        ((ViewGroup) findViewById(R.id.select_page_area)).addView(stackManager.createContainerView(getPageName()));
        stackManager.restoreState(savedInstanceState);
        bottomBar = new BottomBar(findViewById(R.id.select_bottom_bar));
        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm returns getSelectedItems(true), while the bottom-bar counts in
                // showSelection use getSelectedItems(false).
                onConfirm(selectManager.getSelectedItems(true));
            }
        });
        // There is no back arrow. The left "cancel" finishes without setResult, so the caller
        // receives RESULT_CANCELED.
        getActionLayoutManager().setParams(ActionLayoutManager.Params.newBuilder().setTitle(String.valueOf(getTitle()))
                .setBackVisible(false).setLeftText(getString(R.string.cancel)).setOnLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).build());
        selectManager = new SelectManager<>();
        // An unchecked cast. When the extra is absent, the list is null and is skipped.
        ArrayList<User> unselectable = (ArrayList<User>) getIntent().getSerializableExtra(EditMemberPresenter.EXTRA_UNSELECTABLE_MEMBERS);
        if (unselectable != null) {
            selectManager.addItems(unselectable);
        }
        // The listener is attached before the intent's picked members are applied on the next
        // step.
        selectManager.setSelectChangedListener(new SelectChangedListener() {
            @Override
            public void onSelectChanged() {
                showSelection();
            }
        });
        selectManager.setSelectedItems((ArrayList<User>) getIntent().getSerializableExtra(EditMemberPresenter.EXTRA_SELECTED_MEMBERS));
        // Only a fresh start opens the root page. On recreation, restoreState has already put the
        // saved pages back.
        if (savedInstanceState == null) {
            openSelectedList();
        }
    }

    /**
     * Confirm: the picked members become the result.
     */
    protected void onConfirm(ArrayList<User> selected) {
        Intent data = new Intent();
        // The result uses the same key the picked members arrived under, so
        // EditMemberPresenter.getSelectedMembers reads both.
        data.putExtra(EditMemberPresenter.EXTRA_SELECTED_MEMBERS, selected);
        setResult(RESULT_OK, data);
        finish();
    }

    private void showSelection() {
        // Department is tested before Group, and whatever is neither counts as a user. For
        // example, three contacts and one department give users 3, departments 1, groups 0.
        int users = 0;
        int departments = 0;
        int groups = 0;
        for (User user : selectManager.getSelectedItems(false)) {
            if (user instanceof Department) {
                departments++;
            } else if (user instanceof Group) {
                groups++;
            } else {
                users++;
            }
        }
        updateSelectionInfo(users, departments, groups);
    }

    /**
     * Shows the counts of picked users, departments and groups in the bottom bar.
     */
    protected void updateSelectionInfo(int userCount, int departmentCount, int groupCount) {
        int count = userCount + departmentCount + groupCount;
        // The total of the three counts is shown. When it is 0, the info text and confirm are
        // disabled.
        bottomBar.setSelectedInfo(getString(R.string.already_selected) + String.format(getString(R.string.number_of), count));
        bottomBar.setSelectedInfoEnabled(count > 0);
        // The listener is set again on every update. It opens the picked-members list with the
        // current getSelectedItems(true).
        bottomBar.setOnSelectedInfoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditMemberPresenter.showSelectedMembers(BaseColleagueSelectActivityV2.this, selectManager.getSelectedItems(true), null);
            }
        });
        // With a count of 4 the button reads the "done" text followed by "(4)". With 0 it shows
        // only the "done" text.
        bottomBar.setConfirmText(getString(R.string.done) + (count > 0 ? String.format("(%1$d)", count) : ""));
        bottomBar.setConfirmEnabled(count > 0);
    }

    /**
     * Only members can be picked, no group or department.
     */
    public boolean isMemberOnly() {
        // Depends on selectGroup alone; selectUser is not consulted.
        return !selectParams.selectGroup;
    }

    @Override
    public SelectManager<User> getSelectManager() {
        return selectManager;
    }

    @Override
    public FragmentStackManager getFragmentStackManager() {
        return stackManager;
    }

    @Override
    public void openSelectedList() {
        // Overwrites whatever the caller put in departmentVisible with the cached user's setting,
        // every time the root page opens.
        selectParams.departmentVisible = AppDataCache.getUserInfo().isDepartmentVisible();
        // The root page gets review id 0 and selectable true.
        getFragmentStackManager().startFragment(new FragmentIntent(SelectedCalleagueTabLayout.class)
                .bundle(SelectedCalleagueTabLayout.buildArguments(0, true, selectParams)));
    }

    /**
     * Searches the colleagues over the pages; a result tapped is picked.
     */
    @Override
    public void showSearchFragment(ContactType contactType) {
        // The search covers the whole content area and gets a back-stack entry. onBackPressed uses
        // that entry to close the search before touching the department stack.
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, ContactSearchTabFragment.newInstance(ContactSearchParams.buildByType(contactType).setSelectable(true)
                        .setSearchHintText(getString(R.string.search_members)), selectParams))
                .addToBackStack(null)
                .commit();
    }

    @Override
    public boolean initActionBar() {
        // Returns true without setting params here; onCreate sets the action bar itself.
        return true;
    }

    /**
     * The members left in the list of picked members become the pick.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result that has data counts. A cancelled list leaves the pick unchanged.
        if (requestCode == EditMemberPresenter.REQUEST_SELECTED_MEMBERS && resultCode == RESULT_OK && data != null) {
            selectManager.setSelectedItems(EditMemberPresenter.getSelectedMembers(data.getExtras()));
            refreshLists((ViewGroup) findViewById(R.id.select_page_area));
        }
    }

    /**
     * The lists under the group show the pick again, after it changed on another page.
     */
    public static void refreshLists(ViewGroup group) {
        // Walks the views depth-first. Each RecyclerView that has an adapter is notified and not
        // searched further; any other ViewGroup, including a RecyclerView without an adapter, is
        // searched.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RecyclerView && ((RecyclerView) child).getAdapter() != null) {
                ((RecyclerView) child).getAdapter().notifyDataSetChanged();
            } else if (child instanceof ViewGroup) {
                refreshLists((ViewGroup) child);
            }
        }
    }

    /**
     * Back closes a search shown over the pages, then goes down the stack of departments.
     */
    @Override
    public void onBackPressed() {
        // A search on the back stack is popped by super. Otherwise the department stack handles
        // Back, and when it returns false, super closes the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0 && stackManager.handleBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The saved stack is what restoreState in onCreate reads back.
        stackManager.saveState(outState);
    }
}
