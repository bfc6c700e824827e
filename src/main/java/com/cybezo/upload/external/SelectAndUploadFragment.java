/*
 * Screen that lists the files to upload and lets the user choose where they go. With one file it
 * offers two tabs: upload into a folder, or upload as a new version of an existing file. With
 * several files only the folder tab is shown. The upload button asks the current tab's fragment
 * for its selection and passes it to ExternalUploadProsenter, which reports back through
 * onUploadStarted and onUploadError. The file list is read from SelectedFilesFragment once that
 * fragment exists, and from the fragment arguments before then.
 */
package com.cybezo.upload.external;

import android.arch.lifecycle.Lifecycle;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ViewSwitcher;

import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.actionbar.ActionLayoutManager.Params;
import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.base.dialog.toast.ToastType;
import com.cybezo.base.framework.BaseActivity;
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.base.framework.exception.ExpectedExceptionHandler;
import com.cybezo.base.tab.TabInfo;
import com.cybezo.base.tab.TabLayoutManager;
import com.cybezo.base.tab.TabManageInterface;
import com.cybezo.ext.annotations.ViewBind;
import com.cybezo.ext.annotations.ViewBinder;
import com.cybezo.folderlist.holder.BaseItemHolder;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.model.UploadFileBeen;
import com.cybezo.model.item.FileItem;
import com.cybezo.net.NetworkException;
import com.cybezo.upload.FileUploadPresenter;
import com.cybezo.upload.external.common.OnFileBeenRenameListener;
import com.cybezo.upload.external.common.RecentLocationFragment;
import com.cybezo.upload.external.common.SelectedFilesFragment;
import com.cybezo.upload.external.common.UploadNewVersioFragment;
import com.cybezo.upload.external.common.UploadToFolderFragment;
import com.cybezo.upload.external.processor.ExternalUploadProsenter;
import com.cybezo.upload.external.processor.IExternalUploadView;
import com.cybezo.upload.listener.SimpleFileUploadHandleInterface;
import com.cybezo.widget.tablayout.CustomTabLayout;
import com.cybezo.widget.view.QuickClickLimitListener;
import com.cybezo.zjut.R;

import java.util.ArrayList;

/**
 * 选择目标路径界面
 */
public class SelectAndUploadFragment extends BaseFragment implements TabManageInterface, IExternalUploadView {

    @ViewBind(id = R.id.tab_layout)
    private CustomTabLayout tabLayout;

    @ViewBind(id = R.id.switcher)
    private ViewSwitcher switcher;

    private SelectedFilesFragment selectedFilesFragment;
    /*
     *frozen params
     */
    private boolean canGoBack;

    TabLayoutManager tabLayoutManager;

    @ViewBind(id = R.id.btn_upload)
    Button uploadBtn;

    private ExternalUploadProsenter externalProsenter;

    @Override
    protected String getPageName() {
        return SelectAndUploadFragment.class.getSimpleName();
    }

    /**
     * Must run after the views are bound, since it uses tabLayout, switcher and uploadBtn.
     */
    private void initTabs() {
        ArrayList<UploadFileBeen> files = getUploadFiles();
        Bundle bundle = getArguments();

        tabLayoutManager = new TabLayoutManager(getActivity(), tabLayout, R.id.tab_container);

        // Several files: the switcher shows child 1 and only the folder tab is added. One file: it
        // shows child 0 and also adds the new-version tab, because uploadToFileItem sends just the
        // first file.
        if (files.size() > 1) {
            switcher.setDisplayedChild(1);
            tabLayoutManager.addTab(getString(R.string.update_new_file), Tab.upload_target.name(), UploadToFolderFragment.class, bundle);
        } else {
            switcher.setDisplayedChild(0);
            tabLayoutManager.addTab(getString(R.string.update_new_file), Tab.upload_target.name(), UploadToFolderFragment.class, bundle);
            tabLayoutManager.addTab(getString(R.string.update_new_version), Tab.upload_newversion.name(), UploadNewVersioFragment.class, bundle);
        }


        // The screen opens on the folder tab.
        tabLayoutManager.commitTabs(getChildFragmentManager(), Tab.upload_target.name());
        tabLayoutManager.setOnTabSelectedListener(new CustomTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(CustomTabLayout.Tab tab) {
                // The button label follows the tab: "upload" for the folder tab and "update" for
                // the new-version tab.
                if (tab.getTag().equals(Tab.upload_target.name())) {
                    uploadBtn.setText(getString(R.string.upload));
                } else {
                    uploadBtn.setText(getString(R.string.update));
                }
            }

            @Override
            public void onTabUnselected(CustomTabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(CustomTabLayout.Tab tab) {

            }
        });

        // The files are handed to SelectedFilesFragment under the key selectedFiles. From here on,
        // getUploadFiles reads through that fragment instead of the arguments.
        Bundle fileBundle = new Bundle();
        fileBundle.putSerializable("selectedFiles", files);
        FragmentManager mgr = getSupportFragmentManager();
        FragmentTransaction trans = mgr.beginTransaction();
        selectedFilesFragment = new SelectedFilesFragment();
        trans.replace(R.id.selected_files, selectedFilesFragment.withArguments(fileBundle));
        trans.commit();
        // After each rename, the upload button is enabled only while every file still has a
        // non-empty name.
        selectedFilesFragment.setRenameListener(new OnFileBeenRenameListener() {


            @Override
            public void onFileRenamed(UploadFileBeen file) {
                BaseItemHolder.setViewsEnabled(hasAllFileNames(), uploadBtn);
            }
        });

    }

    /**
     * Stops at the first file whose name is null or empty; an empty list returns true.
     */
    final boolean hasAllFileNames() {
        ArrayList<UploadFileBeen> files = getUploadFiles();
        for (UploadFileBeen uploadFileBeen : files) {
            if (TextUtils.isEmpty(uploadFileBeen.getName())) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected View createContentView(@NonNull LayoutInflater inflater, Bundle savedInstanceState) {
        // Views are bound first because the click listener and initTabs both use the bound fields.
        View root = inflater.inflate(R.layout.layout_externsion_upload, null);
        ViewBinder.bind(this, root);
        uploadBtn.setOnClickListener(new QuickClickLimitListener() {
            @Override
            public void onLimitedClick(View v) {
                // The tag of the current tab picks which fragment's selection is uploaded.
                TabInfo currentTab = tabLayoutManager.getCurrentTab();
                Fragment fragment = tabLayoutManager.getFragment(currentTab.tag);
                // On the new-version tab, a missing file selection only shows a toast. Otherwise
                // the chosen file gets the first upload file as its new version.
                if (Tab.upload_newversion.name().equals(currentTab.tag) && fragment != null && fragment instanceof UploadNewVersioFragment) {
                    FileItem selectedFile = ((UploadNewVersioFragment) fragment).getSelectedFile();
                    if (selectedFile == null) {
                        MessageToast.show(getContext(), getString(R.string.please_select_file));
                        return;
                    }
                    if (selectedFile != null) {
                        uploadToFileItem(selectedFile);
                    }

                } else if (fragment != null && fragment instanceof UploadToFolderFragment) {
                    // On the folder tab, the selected location is passed on exactly as the
                    // fragment returns it.
                    SpaceLocation spaceLocation = ((UploadToFolderFragment) fragment).getSelectedLocation();
                    uploadToLocation(spaceLocation);
                }
            }
        });
        initTabs();
        return root;
    }


    /**
     * Before initTabs creates SelectedFilesFragment, the list is parsed from the arguments by
     * FileUploadPresenter.getFileBeens.
     */
    public ArrayList<UploadFileBeen> getUploadFiles() {
        if (selectedFilesFragment != null) {
            return selectedFilesFragment.getFiles();
        }
        return FileUploadPresenter.getFileBeens(getArguments());
    }

    @Override
    public boolean shouldShowActionBar() {
        return true;
    }

    @Override
    public void bindActionLayoutManager(ActionLayoutManager layoutManager) {
        super.bindActionLayoutManager(layoutManager);
        if (layoutManager != null) {
            // The back text is "last step" when the CAN_BACK argument was true and "cancel"
            // otherwise. Either way, a back click goes to the activity's onBackPressed.
            layoutManager.setParams(Params.newBuilder().setBackText(getString(canGoBack ? R.string.last_step : R.string.cancel)).setOnBackClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            }).setTitle(getString(R.string.upload_to_cybezo)).build());
        }
    }


    FileUploadPresenter fileUploadPresenter = null;

    @Override
    public TabLayoutManager getTabLayoutManager() {
        return tabLayoutManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // canGoBack stays false when there are no arguments.
        if (bundle != null) {
            canGoBack = bundle.getBoolean("CAN_BACK");
        }
        fileUploadPresenter = new FileUploadPresenter(this, new SimpleFileUploadHandleInterface(this));
        // On invalid arguments a toast is shown and the activity finishes before externalProsenter
        // is created, so that field stays null in this case.
        if (!FileUploadPresenter.checkParams(bundle)) {
            MessageToast.show(getContext(), getString(R.string.exception_data_source_get_fail));
            getActivity().finish();
            return;
        }
        externalProsenter = new ExternalUploadProsenter(this, this);

    }

    public void uploadToLocation(SpaceLocation location) {
        externalProsenter.uploadToSpace(location, getUploadFiles());
    }

    @Override
    public void onUploadError(SpaceLocation location, Exception e) {
        BaseActivity activity = getActivityContext();
        // The error is ignored once the lifecycle has dropped below CREATED, as it does after the
        // fragment is destroyed.
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
            return;
        }
        // The error is only handled when a RecentLocationFragment sits in R.id.recentLocation. The
        // failed location is deselected there so the user can pick again.
        RecentLocationFragment fragmentById = (RecentLocationFragment) getSupportFragmentManager().findFragmentById(R.id.recentLocation);
        if (fragmentById != null) {
            fragmentById.deselectLocation(location);
            NetworkException.NetExcep excep = ExpectedExceptionHandler.getNetExcep(e);
            // Validation, not-found and access-denied errors share the "file does not exist,
            // choose again" message. Permission denied gets its own message, and any other error
            // goes to handleException.
            if (excep == NetworkException.NetExcep.action_validation_error
                    || excep == NetworkException.NetExcep.resource_not_found
                    || excep == NetworkException.NetExcep.resource_access_denied) {
                activity.showToast(getString(R.string.file_not_exist_and_rechoose), ToastType.info);
            } else if (excep == NetworkException.NetExcep.action_permission_denied) {
                activity.showToast(getString(R.string.no_permission_and_rechoose), ToastType.info);
            } else {
                handleException(e);
            }
        }

    }

    public void uploadToFileItem(FileItem fileItem) {
        ArrayList<UploadFileBeen> files = getUploadFiles();
        // Only the first file is sent; a null or empty list sends nothing.
        if (files != null && !files.isEmpty()) {
            externalProsenter.uploadFileItem(fileItem, files.get(0));
        }
    }


    /**
     * Each constant's name is also used as its tab's tag, and the tab listener and upload click
     * compare against these names.
     */
    enum Tab {
        upload_target, upload_newversion
    }

    @Override
    public void onUploadStarted(SpaceLocation location) {
        // Once an upload to a location starts, the activity is closed; a null location leaves it
        // open.
        if (location != null) {
            getActivityContext().supportFinishAfterTransition();
        }
    }
}
