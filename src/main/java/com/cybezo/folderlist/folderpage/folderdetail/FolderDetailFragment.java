/*
 * Shows one folder as a tabbed page (its files, an optional feed, its collaborators) under a
 * host-supplied action bar. The folder comes from the arguments or saved state under "ItemInfo",
 * or from page-visibility callback arguments. When the page is selected, loadFolder either builds
 * the tabs at once or first fetches full folder info, then swaps in the fetched item and rebuilds
 * the action bar. bindActionLayoutManager draws the title bar from the folder's permissions, or
 * hands the bar to the multi-select presenter while selecting; selection and mode changes re-run
 * it. The plus and more buttons open bottom menus whose clicks either switch tabs or are offered
 * to the tab fragments.
 */
package com.cybezo.folderlist.folderpage.folderdetail;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.cybezo.SlidingMenuFactory;
import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.actionbar.actions.Action;
import com.cybezo.base.actionbar.actions.ActionIconBeen;
import com.cybezo.base.actionbar.listener.OnActionIconClickListener;
import com.cybezo.base.analysis.AnalysisManager;
import com.cybezo.base.analysis.EventType;
import com.cybezo.base.common.MenuItemBean;
import com.cybezo.base.common.UserGuide;
import com.cybezo.base.dialog.SimpleDialogBuilder;
import com.cybezo.base.dialog.bottomsliding.BottomSlidingNewDialog;
import com.cybezo.base.dialog.bottomsliding.listener.MenuItemClickListener;
import com.cybezo.base.dialog.bottomsliding.listener.MenuItemOperateInterface;
import com.cybezo.base.framework.BaseActivity;
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.base.framework.exception.ExpectedExceptionHandler;
import com.cybezo.base.tab.TabLayoutManager;
import com.cybezo.base.tab.TabManageInterface;
import com.cybezo.anim.DropdownMenuMaker;
import com.cybezo.ext.annotations.ViewBind;
import com.cybezo.ext.annotations.ViewBinder;
import com.cybezo.folderlist.ItemMenuCreator;
import com.cybezo.folderlist.PermissionsManager;
import com.cybezo.folderlist.common.ItemOperatorHelper;
import com.cybezo.folderlist.folderpage.AllFolderFragment;
import com.cybezo.folderlist.folderpage.feed.ItemFeedListFragment;
import com.cybezo.folderlist.folderpage.select.IMultiSelectView;
import com.cybezo.folderlist.folderpage.select.MultiSelectManageInterface;
import com.cybezo.folderlist.folderpage.select.MultiSelectPresenter;
import com.cybezo.model.coredata.FileFolderService;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.permission.Permissions;
import com.cybezo.net.NetworkException;
import com.cybezo.widget.optiondialog.OptionDialog;
import com.cybezo.widget.tablayout.CustomTabLayout;
import com.cybezo.zjut.R;

import java.io.Serializable;
import java.util.ArrayList;

public class FolderDetailFragment extends BaseFragment implements TabManageInterface, IMultiSelectView<BaseItem>, MultiSelectManageInterface<BaseItem> {

    /**
     * Shown while folder info is fetched; the tab strip and the tab content are hidden then, and
     * showTabs reverses both.
     */
    @ViewBind(id = R.id.loading)
    private View loading;
    @ViewBind(id = R.id.tab_area)
    private View tabArea;
    @ViewBind(id = R.id.tab_layout)
    private CustomTabLayout tabLayout;
    /**
     * Holds the tab fragments as child fragments in R.id.tab_container; a non-empty fragment list
     * is what showTabs reads as "tabs already built".
     */
    TabLayoutManager tabManager;
    @ViewBind(id = R.id.tab_container)
    private View contentArea;

    /**
     * May start as a partial record from the arguments and is replaced by the fetched copy or by
     * the copy found in FileFolderService.
     */
    FolderItem folderItem;
    /**
     * Name of a TAG constant, read once in onCreate; the key is then removed from the arguments,
     * so a recreated fragment does not see it again.
     */
    private String defaultTabType;
    ActionLayoutManager actionLayout;
    MultiSelectPresenter<BaseItem> multiSelectPresenter;

    /**
     * A single field serves both the plus and the more menu, so opening either one dismisses
     * whichever is still visible.
     */
    private BottomSlidingNewDialog bottomMenuDialog;

    @Override
    protected View createContentView(@NonNull LayoutInflater inflater, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.folder_detail_container_with_tab, null);
        // The @ViewBind fields must be filled before the TabLayoutManager below is given
        // tabLayout.
        ViewBinder.bind(this, rootView);

        tabManager = new TabLayoutManager(getActivity(), tabLayout, R.id.tab_container);
        tabManager.setOnTabSelectedListener(new CustomTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(CustomTabLayout.Tab tab) {
                // Switching or re-tapping a tab leaves multi-select mode, so a selection made in
                // one tab does not carry into another.
                multiSelectPresenter.setSelectMode(false);
                Object tag = tab.getTag();
                // Tabs are matched by their TAG string; the file tab logs no event.
                if (TAG.feed.getTag().equals(tag)) {
                    AnalysisManager.onEvent(getContext(), EventType.Enter_Info_Folder_follow);
                } else if (TAG.collab.getTag().equals(tag)) {
                    AnalysisManager.onEvent(getContext(), EventType.Enter_Info_CollaberMember);
                }
            }

            @Override
            public void onTabUnselected(CustomTabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(CustomTabLayout.Tab tab) {
                multiSelectPresenter.setSelectMode(false);
            }
        });
        return rootView;
    }

    private void loadFolder() {
        if (isFolderReady(folderItem)) {
            showTabs();
            showAddGuide();
        } else {
            // Hides the tabs until the fetch ends; on success showTabs shows them, while on
            // failure they stay hidden.
            loading.setVisibility(View.VISIBLE);
            tabArea.setVisibility(View.GONE);
            contentArea.setVisibility(View.GONE);
            // Each callback branch posts to runOnUiThread before touching views or folderItem.
            ItemOperatorHelper.getInstance(getActivity()).loadFolderInfo(folderItem.id, new ItemOperatorHelper.OnItemOperatorCallback<FolderItem>() {
                @Override
                public void onSuccess(final FolderItem item) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Replaces the partial record first, so the tabs, the action bar and
                            // the guide all read the fetched space and permissions.
                            folderItem = item;
                            showTabs();
                            bindActionLayoutManager(actionLayout);
                            showAddGuide();
                        }
                    });
                }

                @Override
                public void onFailure(final Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleException(e);
                        }
                    });
                }
            });
        }
    }

    // A folder is only usable once its space and permissions are known
    private boolean isFolderReady(FolderItem folderItem) {
        // A null folder counts as ready. Example: full_space set but permissions null gives false,
        // so loadFolder fetches first.
        if (folderItem != null && folderItem.full_space == null) return false;
        if (folderItem != null && folderItem.permissions == null) return false;
        return true;
    }

    void showAddGuide() {
        // The upload guide is shown only to users who may edit the folder's properties.
        if (!PermissionsManager.canEditProperties(folderItem.parsePermissions())) {
            return;
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // The check runs 300 ms later, by which time the fragment may be detached or the
                // action bar not bound, so the context, the bar and the add icon are all checked
                // again.
                if (actionLayout != null && getContext() != null && actionLayout.getActionView(Action.add) != null) {
                    UserGuide.showUploadGuide(getContext(), actionLayout.getActionView(Action.add));
                }
            }
        }, 300);
    }

    void showTabs() {
        loading.setVisibility(View.GONE);
        tabArea.setVisibility(View.VISIBLE);
        contentArea.setVisibility(View.VISIBLE);
        // The tabs are added once; the page shows again each time the user comes back to it.
        if (!tabManager.getFragments().isEmpty()) {
            return;
        }
        // The file tab is added first and gets both the folder and this fragment's arguments.
        tabManager.addTab(getString(R.string.File), TAG.file.getTag(), AllFolderFragment.class, AllFolderFragment.createArguments(folderItem, getArguments()), true);
        Permissions[] permissions = folderItem.parsePermissions();
        // The feed tab appears unless the user can upload but not preview. Examples: upload and
        // preview gives shown; upload only gives hidden; no upload gives shown.
        if (!PermissionsManager.canUpload(permissions) || PermissionsManager.canPreview(permissions)) {
            tabManager.addTab(getString(R.string.feeds), TAG.feed.getTag(), ItemFeedListFragment.class, ItemFeedListFragment.createArguments(folderItem, false));
        }
        // The collaborator tab receives this fragment's own arguments unchanged.
        tabManager.addTab(getString(R.string.collaber_title), TAG.collab.getTag(), FolderCollaberFragment.class, getArguments(), true);
        // Tabs live in the child fragment manager and open on the tag from getDefaultTabTag.
        tabManager.commitTabs(getChildFragmentManager(), getDefaultTabTag());
    }


    private String getDefaultTabTag() {
        TAG tab = null;
        try {
            // valueOf throws on a null or unknown name, and both are caught. Example: "feed"
            // selects the feed tab, while null or "" falls back to file.
            tab = TAG.valueOf(defaultTabType);
        } catch (Exception ignore) {
        }
        if (tab != null)
            return tab.getTag();
        else
            return TAG.file.getTag();
    }

    void showPlusMenu() {
        if (bottomMenuDialog != null && bottomMenuDialog.isVisible()) {
            bottomMenuDialog.dismiss();
        }
        // The plus menu is built from the current folderItem; its clicks go to menuItemListener.
        bottomMenuDialog = new SlidingMenuFactory(getActivity()).createFolderMenuDialog(folderItem);
        bottomMenuDialog.setOnMenuItemClickListener(menuItemListener);
        bottomMenuDialog.show(getActivityContext(), "folder_detail_small_plus");
    }

    void showMoreMenu() {
        if (bottomMenuDialog != null && bottomMenuDialog.isVisible()) {
            bottomMenuDialog.dismiss();
        }
        // The more menu's entries come from ItemMenuCreator for this folder and share the same
        // click listener.
        bottomMenuDialog = new SlidingMenuFactory(getContext()).createItemMenuDialog(folderItem, ItemMenuCreator.buildFolderMenu(getActivity(), folderItem));
        bottomMenuDialog.setOnMenuItemClickListener(menuItemListener);
        bottomMenuDialog.show((BaseActivity) getActivity(), "department_folder_operate_tag");
    }

    @Override
    public void bindActionLayoutManager(ActionLayoutManager actionLayout) {
        super.bindActionLayoutManager(actionLayout);
        // A null bar is ignored, which matters because onSelectionChanged and onSelectModeChanged
        // pass the field even before any bar has been bound.
        if (actionLayout != null) {
            this.actionLayout = actionLayout;
            // While selecting, the presenter owns the bar and the folder title and icons are not
            // drawn.
            if (multiSelectPresenter.isSelectMode()) {
                multiSelectPresenter.updateActionBar(actionLayout, false);
            } else {
                if (folderItem == null) return;
                // Tapping the title opens the breadcrumb dropdown; the add and more icons route to
                // the two bottom menus.
                actionLayout.setParams(ActionLayoutManager.Params.newBuilder()
                        .setBackVisible(false)
                        .setTitle(folderItem.name)
                        .setTitleIcon(R.drawable.vector_arrow_down)
                        .setOnTitleClickListener(dropdownListener)
                        .addActionIcon(new ActionIconBeen(R.drawable.vector_action_plus, Action.add, "plus"))
                        .addActionIcon(new ActionIconBeen(R.drawable.vector_action_more, Action.more, "more"))
                        .setOnActionIconClickListener(new OnActionIconClickListener() {
                            @Override
                            public void onActionIconClick(View v, ActionIconBeen action) {
                                if (Action.add.equals(action.action)) {
                                    showPlusMenu();
                                } else if (Action.more.equals(action.action)) {
                                    showMoreMenu();
                                }
                            }
                        })
                        .build());
                Permissions[] permissions = folderItem.parsePermissions();
                // Add is visible if the user can either edit properties or upload.
                actionLayout.setActionVisible(Action.add, PermissionsManager.canEditProperties(permissions) || PermissionsManager.canUpload(permissions));
                // More stays hidden until full_space and permissions are known, which loadFolder's
                // success path then re-evaluates.
                actionLayout.setActionVisible(Action.more, isFolderReady(folderItem));
            }
        }
    }

    @Override
    public void onPageVisibilityChanged(boolean isSelected, Bundle callbackArgs) {
        super.onPageVisibilityChanged(isSelected, callbackArgs);
        // Callback arguments only fill an empty folderItem and never overwrite one already held.
        if (callbackArgs != null && folderItem == null) {
            folderItem = (FolderItem) callbackArgs.getSerializable("ItemInfo");
        }
        if (folderItem == null) {
            // With no folder from any source the page closes itself.
            getActivityContext().onBackPressed();
        } else {
            if (isSelected) {
                loadFolder();
            } else {
                // When the page is deselected, the folder is refreshed from the local store by id;
                // if a record is found, the bar is redrawn with it.
                FolderItem folder = FileFolderService.getInstance().queryByFolderid(folderItem.id);
                if (folder != null) {
                    folderItem = folder;
                    if (actionLayout != null) {
                        bindActionLayoutManager(actionLayout);
                    }
                }
            }
        }
    }

    private View.OnClickListener dropdownListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (actionLayout != null) {
                actionLayout.setTitleIcon(R.drawable.vector_arrow_up);
                // The dropdown lists the space first, then each path entry, then the folder
                // itself.
                ArrayList<Serializable> baseItems = new ArrayList<>();
                baseItems.add(folderItem.full_space);
                if (folderItem.path != null) {
                    baseItems.addAll(folderItem.path);
                }
                baseItems.add(folderItem);
                DropdownMenuMaker.getInstance().show(getActivityContext(), getFragmentManager(), actionLayout.getTitleView(), baseItems, new OptionDialog.OnDialogStateChangeListener() {
                    @Override
                    public void onShow() {
                    }

                    @Override
                    public void onDismiss() {
                        // The arrow flips up while the dropdown is open and back down only on
                        // dismiss.
                        actionLayout.setTitleIcon(R.drawable.vector_arrow_down);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        }
    };

    @Override
    public boolean handleException(Throwable excep) {
        final NetworkException.NetExcep type = ExpectedExceptionHandler.getNetExcep(excep);
        // Only a not-found error is handled here; every other error goes to the base handler.
        if (NetworkException.NetExcep.resource_not_found.equals(type)) {
            SimpleDialogBuilder.builder().message(getString(R.string.has_no_permission_or_has_been_deleted))
                    .positiveText(getString(R.string.know))
                    .cancelable(false)
                    .clickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            getActivityContext().onBackPressed();
                        }
                    }).build().show(getActivityContext().getSupportFragmentManager(), "access_failed_dialog");
            // True tells the caller the error was consumed.
            return true;
        }
        return super.handleException(excep);
    }

    @Override
    public void onSelectModeChanged(boolean isMultiSelect) {
        // Entering or leaving select mode swaps the bar between the presenter's view and the
        // folder title.
        bindActionLayoutManager(actionLayout);
    }

    @Override
    @NonNull
    public String getUniqueTag() {
        Bundle args = getArguments();
        if (args != null) {
            FolderItem item = (FolderItem) args.getSerializable("ItemInfo");
            if (item != null) {
                // Keyed by folder id from the arguments, so detail pages for two folders get
                // different tags; without arguments or an item, the base tag is used.
                return getClass().getName() + "@" + item.getId();
            }
        }
        return super.getUniqueTag();
    }

    @Override
    protected String getPageName() {
        return FolderDetailFragment.class.toString();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The presenter is created on attach, before onCreate, so the tab listener,
        // bindActionLayoutManager and onStop can use it.
        multiSelectPresenter = new MultiSelectPresenter<>(this, BaseItem.class);
        multiSelectPresenter.setSelectView(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            folderItem = (FolderItem) args.getSerializable("ItemInfo");
            if (args.containsKey("folder_detail_default_type")) {
                // An explicitly stored value wins, and an empty string ends up as the file tab in
                // getDefaultTabTag.
                defaultTabType = args.getString("folder_detail_default_type", "");
                args.remove("folder_detail_default_type");
            }
        }
        // A saved folder wins over the one in the arguments, so a fetched record survives
        // recreation.
        if (savedInstanceState != null && savedInstanceState.getSerializable("ItemInfo") != null) {
            folderItem = (FolderItem) savedInstanceState.getSerializable("ItemInfo");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onCreate can restore the latest record rather than the original argument.
        outState.putSerializable("ItemInfo", folderItem);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping the page leaves multi-select mode.
        multiSelectPresenter.setSelectMode(false);
    }

    @Override
    public void onSelectionChanged() {
        // Each selection change redraws the bar, letting the presenter show the current selection.
        bindActionLayoutManager(actionLayout);
    }

    @Override
    public MultiSelectPresenter<BaseItem> getMultiSelectPresenter() {
        return multiSelectPresenter;
    }

    private MenuItemClickListener menuItemListener = new MenuItemClickListener() {
        @Override
        public void onMenuItemClick(MenuItemBean menuItem, View v, int position) {
            // Clicks that arrive after the fragment is leaving are dropped.
            if (isDetached() || isRemoving()) return;
            // Menu entries are matched by their shown text against string resources; these two
            // only switch tabs.
            if (getString(R.string.check_collaboration_members).equals(menuItem.text)) {
                tabManager.selectTab(TAG.collab.getTag());
            } else if (getString(R.string.see_feeds).equals(menuItem.text)) {
                tabManager.selectTab(TAG.feed.getTag());
            } else {
                // Let the first tab fragment that handles the menu item consume it
                for (Fragment fragment : tabManager.getFragments()) {
                    if (fragment != null && fragment instanceof MenuItemOperateInterface && ((MenuItemOperateInterface) fragment).handleMenuItemClick(menuItem, v, folderItem)) {
                        // The click is tracked only once some tab fragment reports it handled.
                        AnalysisManager.trackMenuClick(getContext(), menuItem.text);
                        break;
                    }
                }
            }
        }
    };

    @Override
    public TabLayoutManager getTabLayoutManager() {
        return tabManager;
    }

    /**
     * The tabs: the folder's files, its feed, its collaborators. A tab's tag is its name.
     */
    public enum TAG {
        file, feed, collab;

        public String getTag() {
            // Because the tag equals the constant's name, getDefaultTabTag can turn a stored name
            // back into a tab with valueOf.
            return name();
        }
    }
}
