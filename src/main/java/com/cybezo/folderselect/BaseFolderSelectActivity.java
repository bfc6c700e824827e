/*
 * Hosts a picker screen where the user browses spaces and folders to choose a destination or
 * items, while subclasses supply the selection rules and the panel below the pages. onCreate reads
 * the multi-select flag and the disabled and preselected item lists from the launching intent and
 * hands the lists to the subclass. It then builds the action bar and a fragment stack keyed by
 * action names, and picks a start location. That start is either the personal space or, once an
 * asynchronous query returns, the user's root department. Each page switch or page state change
 * runs refreshCurrentPage, which forwards the current page's location and permissions to
 * onLocationChanged and retitles the action bar.
 */
package com.cybezo.folderselect;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cybezo.FragmentRedirector;
import com.cybezo.anim.DropdownMenuMaker;
import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.anim.CybezoAnimationUtils;
import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.base.fragmentstack.FragmentStackManageInterface;
import com.cybezo.base.fragmentstack.FragmentStackManager;
import com.cybezo.base.fragmentstack.OnPageChangeActionBarProcesser;
import com.cybezo.base.framework.BaseActivity;
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.base.framework.select.SelectManageInterface;
import com.cybezo.contacts.business.ContactOperatorHelper;
import com.cybezo.ext.SimpleObserver;
import com.cybezo.folderselect.file.ItemSelecterManagerInterface;
import com.cybezo.folderselect.folder.FolderSelecterPageInterface;
import com.cybezo.folderselect.page.FolderSelectCollabFragment;
import com.cybezo.folderselect.page.FolderSelectDepartmentSpaceListFragment;
import com.cybezo.folderselect.page.FolderSelectExternalCollabFragment;
import com.cybezo.folderselect.page.FolderSelectFragment;
import com.cybezo.folderselect.page.FolderSelectPersonalFragment;
import com.cybezo.model.SpaceType;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.department.Department;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.permission.Permissions;
import com.cybezo.model.permission.SpacePermission;
import com.cybezo.model.user.UserInfo;
import com.cybezo.widget.optiondialog.OptionDialog;
import com.cybezo.widget.view.PageContainer;
import com.cybezo.zjut.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;

import java.io.Serializable;
import java.util.ArrayList;

public abstract class BaseFolderSelectActivity extends BaseActivity implements FragmentStackManageInterface, SelectManageInterface, ItemSelecterManagerInterface {
    /**
     * Called once from onCreate, right after the layout is set, with the lists read from the
     * intent extras; either list is null when the launcher left that extra out.
     */
    protected abstract void onSelectionListsLoaded(ArrayList<BaseItem> disableList, ArrayList<BaseItem> alreadySelected);

    /**
     * Receives the location of the current page with its space and folder permissions;
     * refreshCurrentPage passes all three as null when the fragment stack does not exist yet.
     */
    protected abstract void onLocationChanged(SpaceLocation location, SpacePermission[] permissions, Permissions[] folderPermissions);

    /**
     * Pushes the page for this location onto the fragment stack, so it relies on onCreate having
     * created fragmentStackManager first, as it does before initLocation runs.
     */
    protected final void navigateToLocation(SpaceLocation location) {
        FragmentRedirector.redirectTo(fragmentStackManager, location, null);
    }

    /**
     * Called from onCreate with the operator_layout frame after the page container holds the stack
     * view and before the start location is chosen, so the subclass can fill the area below the
     * pages.
     */
    protected abstract void onContentAreaReady(ViewGroup contentArea);

    /**
     * Package-visible so other classes in this package can reach it; it shows the loading state
     * and holds the fragment stack's view.
     */
    PageContainer pageContainer;
    private FragmentStackManager fragmentStackManager;

    private ArrayList<BaseItem> disableList;
    private ArrayList<BaseItem> alreadySelected;
    private ActionLayoutManager actionLayoutManager;

    /**
     * Read from the allow_multiple extra, defaulting to false; isBottomBarEnabled returns it so
     * pages know whether to show the bottom bar.
     */
    private boolean allowMultiple = false;

    @Override
    public String getPageName() {
        return BaseFolderSelectActivity.class.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.folderselecthome);
        allowMultiple = getIntent().getBooleanExtra("allow_multiple", false);
        disableList = (ArrayList<BaseItem>) getIntent().getSerializableExtra("disableList");
        alreadySelected = (ArrayList<BaseItem>) getIntent().getSerializableExtra("alreadySelected");
        onSelectionListsLoaded(disableList, alreadySelected);
        ((TextView) findViewById(R.id.select_title)).setText(getString(canSelectFolders() ? R.string.selecte_operate_folder : R.string.selecte_operate_file));
        actionLayoutManager = new ActionLayoutManager(this, (ViewGroup) findViewById(R.id.actionbar_area));
        pageContainer = (PageContainer) findViewById(R.id.pageContentContainer);

        // The loading state stays on until initLocation settles on the personal space, or until
        // the department query ends in loadDepartments.
        showLoading(true);

        fragmentStackManager = new FragmentStackManager(getContext(), getSupportFragmentManager());
        fragmentStackManager.setOnPageChangeListener(new OnPageChangeActionBarProcesser(this, this) {
            @Override
            public void onPageScroll(Fragment oldFragment, Fragment newFragment, int direction) {
                getActionLayoutManager().setTransitionProgress(direction);
                // Both fragments are cast without a check, so every class registered on the stack
                // has to implement FolderSelecterPageInterface.
                FolderSelecterPageInterface oldC = (FolderSelecterPageInterface) oldFragment;
                FolderSelecterPageInterface newC = (FolderSelecterPageInterface) newFragment;
                // below halfway the incoming page drives the action bar
                if (direction < 50) {
                    updateActionBar(newC.getSpaceType(), newC.getPageTitle());
                } else {
                    updateActionBar(oldC.getSpaceType(), oldC.getPageTitle());
                }
            }

            @Override
            public void onPageStateChanged(boolean currentState) {
                refreshCurrentPage();
            }

            @Override
            public void onPageChanged() {
                refreshCurrentPage();
            }
        });

        // These action names map to the fragment classes the stack creates, and navigation refers
        // to pages by these names.
        fragmentStackManager.register("action_department_space", FolderSelectDepartmentSpaceListFragment.class);
        fragmentStackManager.register("action_folder_detail", FolderSelectFragment.class);
        fragmentStackManager.register("action_collaboration_space", FolderSelectCollabFragment.class);
        fragmentStackManager.register("action_external_collaboration_space", FolderSelectExternalCollabFragment.class);
        fragmentStackManager.register("action_personal_space", FolderSelectPersonalFragment.class);

        View containerViews = fragmentStackManager.createContainerView("folder_select");
        pageContainer.addView(containerViews);

        onContentAreaReady((FrameLayout) findViewById(R.id.operator_layout));
        // A null space type takes the loading branch of updateActionBar, so the bar shows the
        // loading title until a page reports its own.
        updateActionBar((SpaceType) null, null);
        initLocation();
    }

    /**
     * Turns the title arrow up and opens a dropdown anchored to the title that lists only the
     * given space type; the arrow points down again when the menu is dismissed.
     */
    void showSpaceTypeMenu(SpaceType type) {
        ActionLayoutManager actionLayoutManager = getActionLayoutManager();
        actionLayoutManager.setTitleIcon(R.drawable.vector_arrow_up);
        ArrayList<Serializable> types = new ArrayList<>();
        types.add(type);
        DropdownMenuMaker.getInstance().show(this, getSupportFragmentManager(), actionLayoutManager.getTitleView(), types, new OptionDialog.OnDialogStateChangeListener() {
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

    /**
     * Rebuilds the action bar on every call: the left Cancel text closes the screen, and the title
     * is either a loading placeholder or the page title with a dropdown arrow. It always returns
     * true, which refreshCurrentPage passes on.
     */
    public boolean updateActionBar(final SpaceType spaceType, String title) {
        ActionLayoutManager actionLayoutManager = getActionLayoutManager();
        if (actionLayoutManager != null) {
            ActionLayoutManager.Params.Builder params = ActionLayoutManager.Params.newBuilder().setBackVisible(false)
                    .setLeftText(getString(R.string.cancel)).setOnLeftClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View view) {
                            VdsAgent.onClick(this, view);
                            finish();
                        }
                    });

            // A known space type with an empty or missing title still counts as loading, so no
            // menu or back handler is attached yet.
            if (spaceType == null || TextUtils.isEmpty(title)) {
                params.setTitle(getString(R.string.loading_1_with_ending));
            } else {
                params.setTitle(title).setTitleIcon(R.drawable.vector_arrow_down).setOnTitleClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View view) {
                        VdsAgent.onClick(this, view);
                        showSpaceTypeMenu(spaceType);
                    }
                }).setOnBackClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        // Reports RESULT_CANCELED before closing, so the caller receives no
                        // selection.
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                }).build();
            }
            actionLayoutManager.setParams(params.build());
        }
        return true;
    }

    /**
     * Default accepts every item; subclasses narrow it, and onItemClick uses it to block clicks.
     */
    @Override
    public boolean canSelect(BaseItem item) {
        return true;
    }

    @Override
    public boolean onItemClick(BaseItem item, View view) {
        if (!canSelect(item)) {
            MessageToast.show(this, getString(R.string.operator_no_permission));
            return false;
        }
        return true;
    }

    @Override
    public boolean isBottomBarEnabled() {
        return allowMultiple;
    }

    /**
     * Personal users, and users whose department status is anything other than 1, go straight to
     * the personal space and clear the loading state here. All other users wait for
     * loadDepartments, whose doFinally clears it.
     */
    protected void initLocation() {
        UserInfo user = SettingProvider.getContact(getContext());
        if (user.isPersonal_user() || user.getSpaceDepartmentStatus() != 1) {
            SpaceType spaceType = new SpaceType(SpaceType.Type.personal_space);
            navigateToLocation(new SpaceLocation(spaceType));
            // Refreshes at once so the title and permissions follow the newly pushed page.
            refreshCurrentPage();
            pageContainer.setIsLoading(false);
        } else {
            loadDepartments();
        }
    }

    protected void showLoading(boolean show) {
        pageContainer.setIsLoading(show);
    }


    @Override
    public ActionLayoutManager getActionLayoutManager() {
        return actionLayoutManager;
    }

    @Override
    public void finish() {
        // super.finish runs first, and the exit animation is then applied to the closing activity.
        super.finish();
        CybezoAnimationUtils.overrideExitAnimation(this);
    }

    @Override
    public FragmentStackManager getFragmentStackManager() {
        return fragmentStackManager;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The stack gets the first chance to pop a page, and the activity closes only when the
        // stack reports it did not handle back.
        if (fragmentStackManager != null && fragmentStackManager.handleBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Relies on onCreate having rebuilt the manager, which the activity lifecycle guarantees
        // before onRestoreInstanceState.
        fragmentStackManager.restoreState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        fragmentStackManager.saveState(outState);
    }

    public SpaceLocation getCurrentLocation() {
        // Returns null when the stack has no page; the cast assumes the current fragment
        // implements FolderSelecterPageInterface.
        FolderSelecterPageInterface page = ((FolderSelecterPageInterface) getFragmentStackManager().getCurrentFragment());
        return page != null ? page.getSpaceLocation() : null;
    }

    /**
     * @return whether can refresh current Page Title, permission
     */
    public boolean refreshCurrentPage() {
        if (fragmentStackManager == null) {
            // With no stack yet, the subclass gets a cleared location instead of a stale one.
            onLocationChanged(null, null, null);
            return true;
        }
        BaseFragment page = fragmentStackManager.getCurrentFragment();
        // Fragments that are not picker pages leave the subclass and the action bar untouched.
        if (page == null || !(page instanceof FolderSelecterPageInterface))
            return true;
        FolderSelecterPageInterface pageInterface = (FolderSelecterPageInterface) page;
        SpaceLocation location = pageInterface.getSpaceLocation();
        // A page that has not resolved its location yet is skipped, so the bar keeps its previous
        // title.
        if (location != null) {
            onLocationChanged(location, pageInterface.getSpacePermissions(), pageInterface.getFolderPermissions());
            return updateActionBar(pageInterface.getSpaceType(), pageInterface.getPageTitle());
        }
        return true;
    }

    /**
     * Queries the root departments, handles results on the main thread and navigates to each
     * department delivered, falling back to the personal space when the query completes with none.
     * doFinally clears the loading state on completion or error.
     */
    private void loadDepartments() {
        ContactOperatorHelper.observeRootDepartments(this).observeOn(AndroidSchedulers.mainThread()).doFinally(new Action() {
            @Override
            public void run() {
                pageContainer.setIsLoading(false);
            }
        }).subscribe(new SimpleObserver<Department>() {
            // Set by the first delivery, so onComplete falls back only when nothing arrived.
            private boolean loaded;

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                handleException(throwable);
            }

            public void onDepartmentLoaded(Department department) {
                super.onNext(department);
                loaded = true;
                // A null department is treated like no department, and the personal space opens.
                if (department == null) {
                    SpaceType spaceType = new SpaceType(SpaceType.Type.personal_space);
                    navigateToLocation(new SpaceLocation(spaceType));
                } else {
                    navigateToLocation(new SpaceLocation(department));
                }
                refreshCurrentPage();
            }

            @Override
            public void onNext(Department department) {
                onDepartmentLoaded(department);
            }

            /**
             * The user has no root department: the same as a null one.
             */
            @Override
            public void onComplete() {
                if (!loaded) {
                    onDepartmentLoaded(null);
                }
            }
        });
    }
}
