/*
 * Drives the creation of a folder or an online document or spreadsheet across two screens that
 * share one CreateParams. The calling page uses startCreate to put the type and location into an
 * intent and launch CreateNewFolderActivity for a result. The constructor reads params back from
 * the "CreateFolder" extra of its own activity's intent, so a presenter in the launched screen
 * starts from what startCreate sent. That screen checks the name with validateName, sends the
 * request through createItem and returns the filled params with finishWithItem. onActivityResult
 * on the calling side restores the params and passes the new item to the callback.
 */
package com.cybezo.creatfolder.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.cybezo.FragmentRedirector;
import com.cybezo.base.analysis.AnalysisManager;
import com.cybezo.base.analysis.EventType;
import com.cybezo.base.anim.CybezoAnimationUtils;
import com.cybezo.base.dialog.base.DialogBuilder;
import com.cybezo.base.dialog.base.DialogContent;
import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.base.fragmentstack.FragmentStackContext;
import com.cybezo.base.framework.BaseActivity;
import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.base.framework.eventprocesser.BaseEventPresenter;
import com.cybezo.creatfolder.CreateNewFolderActivity;
import com.cybezo.ext.utils.Utils;
import com.cybezo.folderlist.common.ItemOperatorHelper;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.model.coredata.FileFolderService;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.upload.external.processor.ExtersionHistoryProcessor;
import com.cybezo.zjut.R;

public class CreateFolderPresenter extends BaseEventPresenter {
    /**
     * Starts empty and is replaced by the intent's copy in the constructor and by the returned
     * copy in onActivityResult. Every create step writes into this one object.
     */
    CreateParams params = new CreateParams();
    CreateItemInterface callback;

    public CreateFolderPresenter(@NonNull BasePageInterface basePageInterface, CreateItemInterface callback) {
        super(basePageInterface);
        this.callback = callback;
        Intent intent = basePageInterface.getActivityContext().getIntent();
        if (intent != null && intent.hasExtra("CreateFolder")) {
            // If the extra is present but holds null, the cast leaves params null, and the next
            // check repairs that.
            params = (CreateParams) intent.getSerializableExtra("CreateFolder");
        }
        if (params == null) {
            params = new CreateParams();
        }
    }

    /**
     * Picks the department call or the plain folder call from the location, so params.location
     * must be set before this runs.
     */
    private void createFolder(final CreateParams params) {
        final ItemOperatorHelper.OnItemOperatorCallback<FolderItem> operatorCallback = new ItemOperatorHelper.OnItemOperatorCallback<FolderItem>() {
            @Override
            public void onSuccess(FolderItem o) {
                // The result is stored on the shared params so that finishWithItem and
                // onActivityResult can carry it back.
                CreateFolderPresenter.this.params.item = o;
                FileFolderService.getInstance().insertItem(CreateFolderPresenter.this.params.item, true);
                // Folder success is posted to the UI thread before the callback runs, while the
                // file path in createYiqixieFile calls its callback directly.
                pageInterface.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFolderCreated((FolderItem) CreateFolderPresenter.this.params.item, params.location);
                    }
                });
            }

            @Override
            public void onFailure(Exception exception) {
                // A location that was not passed to startCreate is removed from the recent list
                // when creation fails.
                if (params.locationUnset) {
                    ExtersionHistoryProcessor.removeRecentLocation(pageInterface.getContext(), params.location);
                }
                callback.onCreateFailed(exception, params.name, params.type);
            }
        };
        Context context = pageInterface.getContext();
        AnalysisManager.onEvent(context, EventType.SendRequest_create_newfolder);
        if (params.location.isDepartmentSpace()) {
            ItemOperatorHelper.getInstance(context).createDepartmentFolder(params.location.getDepartmentId(), params.name, operatorCallback);
        } else {
            ItemOperatorHelper.getInstance(context).createFolder(params.location.getFolderId(), params.name, operatorCallback);
        }
    }

    private void createFolderAt(SpaceLocation location, String name) {
        this.params.location = location;
        this.params.name = name;
        createFolder(this.params);
    }

    private void createYiqixieFile(final CreateParams params) {
        ItemOperatorHelper.OnItemOperatorCallback<FileItem> operatorCallback = new ItemOperatorHelper.OnItemOperatorCallback<FileItem>() {
            @Override
            public void onSuccess(FileItem o) {
                CreateFolderPresenter.this.params.item = o;
                FileFolderService.getInstance().insertItem(CreateFolderPresenter.this.params.item, true);
                callback.onFileCreated((FileItem) CreateFolderPresenter.this.params.item, params.location, params.type);
            }

            @Override
            public void onFailure(Exception exception) {
                if (params.locationUnset) {
                    ExtersionHistoryProcessor.removeRecentLocation(pageInterface.getContext(), params.location);
                }
                callback.onCreateFailed(exception, params.name, params.type);
            }
        };
        Context context = pageInterface.getContext();
        // Any type other than ydoc is logged as a spreadsheet request.
        AnalysisManager.onEvent(context, (params.type.equals(CreateType.ydoc) ? EventType.SendRequest_create_yiqixie_doc : EventType.SendRequest_create_yiqixie_xls));
        // getLocationFolderId gives 0 when no location is set, and the type's enum name, ydoc or
        // yxls, is sent as the file kind.
        ItemOperatorHelper.getInstance(context).createOnlineFile(params.getLocationFolderId(), params.type.name(), params.name, operatorCallback);
    }

    private void createYiqixieDoc(SpaceLocation location, String name) {
        this.params.location = location;
        this.params.name = name;
        this.params.type = CreateType.ydoc;
        createYiqixieFile(params);
    }

    private void createYiqixieXls(SpaceLocation location, String name) {
        this.params.location = location;
        this.params.name = name;
        this.params.type = CreateType.yxls;
        createYiqixieFile(params);
    }

    /**
     * The whole params object travels under the "CreateFolder" key, the same key that the
     * constructor and onActivityResult read.
     */
    private Bundle buildArguments() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("CreateFolder", this.params);
        return bundle;
    }

    public CreateFolderPresenter setLocation(SpaceLocation location) {
        this.params.location = location;
        return this;
    }

    /**
     * The entry is removed after it is read, so the same created item is handed out only once per
     * bundle.
     */
    public BaseItem extractCreatedItem(Bundle bundle) {
        if (bundle != null && bundle.containsKey("createdItem")) {
            BaseItem item = (BaseItem) bundle.getSerializable("createdItem");
            bundle.remove("createdItem");
            return item;
        }
        return null;
    }

    /**
     * Counterpart of extractCreatedItem: the item goes under the "createdItem" key for the target
     * page to pick up.
     */
    public void redirectWithCreatedItem(FragmentStackContext context, SpaceLocation location, BaseItem createdItem) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("createdItem", createdItem);
        FragmentRedirector.redirectTo(context, location, bundle);
    }

    public void startCreate(SpaceLocation location, CreateType createType) {
        // The flag is set but not cleared here. On failure, both create callbacks use it to remove
        // the location from the recent list.
        if (location == null) {
            this.params.locationUnset = true;
        }
        this.params.type = createType;
        this.params.location = location;
        Intent intent = new Intent(this.pageInterface.getContext(), CreateNewFolderActivity.class);
        intent.putExtras(buildArguments());
        // Request code 5000 is the one onActivityResult accepts.
        this.pageInterface.startActivityForResult(intent, 5000);
        CybezoAnimationUtils.overrideEnterAnimation(this.pageInterface.getActivityContext());
    }

    public void finishWithItem(BaseItem item) {
        // A null item is ignored and the screen stays open.
        if (item != null) {
            params.item = item;
            Intent data = new Intent();
            data.putExtras(buildArguments());
            BaseActivity activity = pageInterface.getActivityContext();
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
            CybezoAnimationUtils.overrideExitAnimation(pageInterface.getActivityContext());
        }
    }

    /**
     * An empty name gets a toast, and a name rejected by Utils.isValidFileName gets a dialog that
     * cannot be cancelled and lists the forbidden characters. Returns true only when both checks
     * pass.
     */
    public boolean validateName(String name) {
        BaseActivity activity = pageInterface.getActivityContext();
        if (TextUtils.isEmpty(name)) {
            MessageToast.show(activity, getString(R.string.please_input_file_name));
            return false;
        }
        if (!Utils.isValidFileName(name)) {
            DialogBuilder builder = DialogBuilder.builder()
                    .title(getString(R.string.tips)).positiveText(getString(R.string.know)).content(new DialogContent.TextTips(getContext())
                            .text(activity.getString(R.string.folder_name_cant_contain_characters) + "： \\ / ? : * \" > < |")).cancelable(false);
            builder.build().show(activity.getSupportFragmentManager(), "tips");
            return false;
        }
        return true;
    }

    public CreateType getCreateType() {
        return params.type;
    }

    /**
     * The type must be set, because calling equals on a null type throws. A type other than the
     * three listed sends no request.
     */
    public void createItem(String name) {
        if (getCreateType().equals(CreateType.newFolder)) {
            createFolderAt(params.location, name);
        } else if (getCreateType().equals(CreateType.ydoc)) {
            createYiqixieDoc(params.location, name);
        } else if (getCreateType().equals(CreateType.yxls)) {
            createYiqixieXls(params.location, name);
        }
    }

    public SpaceLocation getLocation() {
        return params.location;
    }

    public boolean isLocationUnset() {
        return params.locationUnset;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == 5000) {
            // The returned params replace this presenter's copy, so later calls to getLocation and
            // isLocationUnset reflect the finished screen.
            if (data != null && data.hasExtra("CreateFolder")) {
                this.params = (CreateParams) data.getSerializableExtra("CreateFolder");
                if (params != null && params.item != null) {
                    // Only a folder result records its location as recent; any other item is cast
                    // to FileItem.
                    if (params.type.equals(CreateType.newFolder) && params.item instanceof FolderItem) {
                        callback.onFolderCreated((FolderItem) params.item, params.location);
                        ExtersionHistoryProcessor.addRecentLocation(pageInterface.getContext(), params.location);
                    } else {
                        callback.onFileCreated((FileItem) params.item, params.location, params.type);
                    }
                }
                // Keeps params non-null when the extra held null.
                if (params == null) {
                    params = new CreateParams();
                }
            }
            // Returns true for every OK result with code 5000, whether or not an item came back.
            return true;
        }
        return false;
    }
}
