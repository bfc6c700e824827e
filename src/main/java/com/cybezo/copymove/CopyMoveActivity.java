/*
 * Runs a folder-picker screen where the user picks a destination folder and then copies or moves
 * the items passed in by type-id. onCreate reads the item ids, the optional start location and
 * which of copy and move to show from the launching Intent. onContentAreaReady builds the bottom
 * bar and wires its buttons, and onLocationChanged recomputes three RxData permission flags whose
 * observers recolor those buttons. A copy or move tap first runs a check observable on an IO
 * thread; if the check passes, ItemCopyMoveEventProcessor starts the operation and reports back
 * through the OnCopyMovUpdateListener callbacks. Those callbacks dismiss or replace the loading
 * dialog, and on success they return the destination and the ids as the activity result.
 */
package com.cybezo.copymove;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.base.anim.CybezoAnimationUtils;
import com.cybezo.base.dialog.LoadingBuilder;
import com.cybezo.base.dialog.SimpleDialogBuilder;
import com.cybezo.base.dialog.base.DialogBuilder;
import com.cybezo.base.dialog.base.DialogContent;
import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.base.dialog.toast.ToastType;
import com.cybezo.base.fragmentstack.FragmentStackManageInterface;
import com.cybezo.base.framework.exception.ExpectedExceptionHandler;
import com.cybezo.base.framework.select.SelectManager;
import com.cybezo.ext.AppDebug;
import com.cybezo.folderlist.PermissionsManager;
import com.cybezo.folderselect.BaseFolderSelectActivity;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.folderselect.folder.FolderSelecterPageInterface;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.permission.Permissions;
import com.cybezo.model.permission.SpacePermission;
import com.cybezo.net.NetworkException;
import com.cybezo.zjut.R;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import rxdata.RxData;

public class CopyMoveActivity extends BaseFolderSelectActivity implements FragmentStackManageInterface, OnCopyMovUpdateListener {

    /**
     * Type-ids of the items being copied or moved, read from the "item_type_id_list" extra and
     * passed unchanged to every check and operation call on eventProcessor.
     */
    String[] itemTypeIds;
    /**
     * Optional start folder from the "spaceLocation" extra; when it is non-null, initLocation
     * opens it directly instead of using the base class default.
     */
    private SpaceLocation spaceLocation;
    /**
     * Created in onCreate with this activity as both context and listener, so its results arrive
     * through the onCopy*, onMove* and load-error callbacks below.
     */
    ItemCopyMoveEventProcessor eventProcessor;
    /**
     * Start false, so a button counts as not allowed until the first onLocationChanged sets it;
     * click handlers read these flags to choose between acting and showing the not-allowed toast.
     */
    final RxData<Boolean> canMove = new RxData<>(false);
    final RxData<Boolean> canCopy = new RxData<>(false);
    /**
     * Both default to false when the extra is absent; they fix button visibility once and also
     * decide whether onLocationChanged updates canMove and canCopy at all.
     */
    private boolean copyVisible, moveVisible;
    /**
     * Resolved from resources in onCreate and used only by updateTextColor.
     */
    int disabledColor;
    int blackColor;

    /**
     * Changes only the look of a button; taps are still delivered, and each click handler checks
     * its own RxData flag before acting.
     */
    private void updateTextColor(TextView target, boolean enable) {
        target.setTextColor(enable ? blackColor : disabledColor);
    }

    TextView copyView;
    TextView moveView;
    /**
     * Set on every non-null location change; drives both the new-folder button color and whether a
     * tap on it does anything.
     */
    final RxData<Boolean> canCreateFolder = new RxData<>(false);
    TextView newFolderView;

    // true if any of the selected items is not a folder
    private boolean loadDepartments() {
        // Returns on the first non-folder id, so an empty array falls through to false and
        // onLocationChanged then treats the selection as folders only.
        for (String itemTypeId : itemTypeIds) {
            if (!BaseItem.ItemType.isTypeIdFolder(itemTypeId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The picker offers a single folder destination: multi-select and file selection are both
     * disabled.
     */
    @Override
    public boolean canSelectMultiple() {
        return false;
    }

    @Override
    public boolean canSelectFiles() {
        return false;
    }

    @Override
    public boolean canSelectFolders() {
        return true;
    }

    @Override
    public SelectManager getSelectManager() {
        return null;
    }

    @Override
    public String getPageName() {
        // Also used as the tag for the AppDebug log line in onContentAreaReady.
        return CopyMoveActivity.class.toString();
    }

    @Override
    @SuppressLint("CheckResult")
    protected void onContentAreaReady(ViewGroup contentArea) {
        AppDebug.debug(getPageName(), "=======================================>>>>>>>>>>>> updateBottomLayout ");
        // Attaches the bottom bar to the content area handed in by the base class; the
        // findViewById calls below depend on it being inflated first.
        LayoutInflater.from(this).inflate(R.layout.bottom_layout_copy_move, contentArea);
        //newFolder
        newFolderView = findViewById(R.id.operator_newFolder);
        newFolderView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // getValue is boxed and may be null, hence the null check before unboxing.
                Boolean canCreate = canCreateFolder.getValue();
                if (canCreate != null && canCreate) {
                    //show create folder
                    ((FolderSelecterPageInterface) getFragmentStackManager().getCurrentFragment()).setCreateFolderMode(false);
                } else {
                    MessageToast.show(CopyMoveActivity.this, R.string.permission_not_allow_operate_tip);
                }
            }
        });
        //copy
        copyView = findViewById(R.id.operator_copy);
        copyView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This local shadows the field of the same name, so the field is read through
                // CopyMoveActivity.this.
                Boolean canCopy = CopyMoveActivity.this.canCopy.getValue();
                if (canCopy != null && canCopy) {
                    // Taken once at tap time so the check, the copy and the encrypted-item
                    // confirmation all target the same folder.
                    SpaceLocation location = getCurrentLocation();
                    // The check runs on the IO scheduler, and its result comes back on the main
                    // thread because handleResult and onError show dialogs.
                    eventProcessor.checkCopyable(location, itemTypeIds).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {
                        public void handleResult(Boolean reviewStatus) {
                            // A false result ends the flow silently; on true, a non-cancelable
                            // loading dialog stays up while copyItems runs, and onCopyError
                            // dismisses it if the copy fails.
                            if (reviewStatus) {
                                LoadingBuilder.builder().message(getString(R.string.copy_going_on))
                                        .cancelable(false)
                                        .build().show(getSupportFragmentManager());
                                eventProcessor.copyItems(location, itemTypeIds);
                            }
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(Boolean value) {
                            handleResult(value);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // An encrypted-item error opens a confirm dialog before going further;
                            // any other NetworkException goes through handleException.
                            if (e instanceof NetworkException) {
                                NetworkException networkException = (NetworkException) e;
                                if (networkException.getExceptionType().equals(NetworkException.NetExcep.item_is_encrypted)) {
                                    SimpleDialogBuilder.builder()
                                            .negativeText(getString(R.string.ask_next))
                                            .positiveText(getString(R.string.commit))
                                            .clickListener(new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Only the positive button continues; the negative
                                                    // button just closes the dialog.
                                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                                        eventProcessor.transferItems(location, itemTypeIds);
                                                    }
                                                    dialog.dismiss();
                                                }
                                            }).message(getString(R.string.info_of_operate_encrypted_item)).build().
                                            show(getSupportFragmentManager(), "item_encrypted_dialog");
                                } else {
                                    handleException(networkException);
                                }
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                } else {
                    MessageToast.show(CopyMoveActivity.this, R.string.permission_not_allow_operate_tip);
                }
            }
        });
        // Visibility is set once from the Intent flag and never changes afterwards.
        copyView.setVisibility(copyVisible ? View.VISIBLE : View.GONE);
        //move
        moveView = findViewById(R.id.operator_move);
        moveView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Boolean canMove = CopyMoveActivity.this.canMove.getValue();
                if (canMove != null && canMove) {
                    SpaceLocation location = getCurrentLocation();
                    // Same flow as copy, but with checkMovable, moveItems and the move progress
                    // message.
                    eventProcessor.checkMovable(location, itemTypeIds).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {
                        public void handleResult(Boolean reviewStatus) {
                            if (reviewStatus) {
                                LoadingBuilder.builder().message(getString(R.string.move_going_on))
                                        .cancelable(false)
                                        .build().show(getSupportFragmentManager());
                                eventProcessor.moveItems(location, itemTypeIds);
                            }
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(Boolean reviewStatus) {
                            handleResult(reviewStatus);
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (e instanceof NetworkException) {
                                NetworkException networkException = (NetworkException) e;
                                if (networkException.getExceptionType().equals(NetworkException.NetExcep.item_is_encrypted)) {
                                    SimpleDialogBuilder.builder()
                                            .negativeText(getString(R.string.ask_next))
                                            .positiveText(getString(R.string.commit))
                                            .clickListener(new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                                        eventProcessor.copyItemsInPlace(location, itemTypeIds);
                                                    }
                                                    dialog.dismiss();
                                                }
                                            }).message(getString(R.string.info_of_operate_encrypted_item))
                                            .build().show(getSupportFragmentManager(), "item_encrypted_dialog");
                                } else {
                                    handleException(networkException);
                                }
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                } else {
                    MessageToast.show(CopyMoveActivity.this, R.string.permission_not_allow_operate_tip);
                }
            }
        });
        moveView.setVisibility(moveVisible ? View.VISIBLE : View.GONE);
        // Copy is aligned to the end only when it is the sole visible operation; in every other
        // combination it is centered.
        if (copyVisible && !moveVisible) {
            copyView.setGravity(Gravity.END | Gravity.CENTER);
        } else {
            copyView.setGravity(Gravity.CENTER);
        }
        // Each observer recolors its button on the main thread whenever its flag changes; observe
        // is passed this activity.
        canCopy.observe(this).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<RxData.DataWrap<Boolean>>() {
            @Override
            public void accept(RxData.DataWrap<Boolean> canCopy) {
                updateTextColor(copyView, canCopy.getValue());
            }
        });
        canMove.observe(this).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<RxData.DataWrap<Boolean>>() {
            @Override
            public void accept(RxData.DataWrap<Boolean> canMove) {
                updateTextColor(moveView, canMove.getValue());
            }
        });
        canCreateFolder.observe(this).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<RxData.DataWrap<Boolean>>() {
            @Override
            public void accept(RxData.DataWrap<Boolean> canCreateFolder) {
                updateTextColor(newFolderView, canCreateFolder.getValue());
            }
        });
    }

    @Override
    protected void onLocationChanged(SpaceLocation location, @Nullable SpacePermission[] spacePermissions, @Nullable Permissions[] folderPrivileges) {
        // On a null location the flags keep their previous values.
        if (location == null) {
            return;
        }
        boolean canCreateFolder;
        boolean canCopyOrMove;
        // With space permissions, copy or move follows file creation, unless every selected item
        // is a folder; then it follows folder creation. Example: a space that allows files but not
        // folders, with one file selected, gives copy/move true and new folder false; with only
        // folders selected, both are false. Without space permissions, both flags come from
        // canUpload on the folder privileges.
        if (spacePermissions != null) {
            canCreateFolder = PermissionsManager.canCreateFolder(spacePermissions);
            canCopyOrMove = PermissionsManager.canCreateFile(spacePermissions);
            if (!loadDepartments()) {
                canCopyOrMove = canCreateFolder;
            }
        } else {
            canCreateFolder = PermissionsManager.canUpload(folderPrivileges);
            canCopyOrMove = PermissionsManager.canUpload(folderPrivileges);
        }
        // Flags for hidden buttons are never set, so they stay false.
        if (moveVisible) {
            canMove.setValue(canCopyOrMove);
        }
        if (copyVisible) {
            canCopy.setValue(canCopyOrMove);
        }
        this.canCreateFolder.setValue(canCreateFolder);
    }

    @Override
    protected void onSelectionListsLoaded(ArrayList<BaseItem> items, ArrayList<BaseItem> folders) {

    }

    @Override
    public void onCopyError(Exception e) {
        // The work is deferred through postDelayed with no delay instead of running directly
        // inside the processor callback.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (e instanceof NetworkException) {
                    NetworkException networkException = (NetworkException) e;
                    // A permission-denied error gets its own tip; other network errors go through
                    // showNetworkError.
                    if (networkException.getExceptionType() == NetworkException.NetExcep.action_permission_denied) {
                        showTips(getString(R.string.exception_cannot_move_permission_denied));
                        canMove.setValue(false);
                    } else {
                        showNetworkError(networkException);
                    }
                }
                // Runs for every error type, so the loading dialog shown at the copy tap is always
                // dismissed.
                LoadingBuilder.dismiss(getSupportFragmentManager());
            }
        }, 0);
    }

    @Override
    public void onCopySuccess(final SpaceLocation location, final String[] itemCopyed) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // The activity result is set and the screen closed only when this success dialog
                // is dismissed; the destination goes under "spaceLocation" and the copied ids
                // under "itemCopyed".
                LoadingBuilder.builder().message(getString(R.string.has_copy_to_target_folder)).type(LoadingBuilder.Type.success).dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        //success
                        Intent intent = new Intent();
                        intent.putExtra("spaceLocation", location);
                        intent.putExtra("itemCopyed", itemCopyed);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                        // Called after finish to replace the default exit transition.
                        CybezoAnimationUtils.overrideExitAnimation(CopyMoveActivity.this);
                    }
                }).build().show(getSupportFragmentManager());
            }
        }, 0);
    }

    /**
     * Maps known copy/move error types to string resources shown in a tips dialog. Any unlisted
     * type is handed to handleException and returns early, so msg_id is never left at 0 when
     * getString runs.
     */
    protected void showNetworkError(NetworkException networkException) {
        final NetworkException.NetExcep excep = networkException.getExceptionType();
        int msg_id = 0;
        if (excep == NetworkException.NetExcep.item_not_deleted) {
            msg_id = R.string.exception_item_not_found;
        } else if (excep == NetworkException.NetExcep.folder_not_deleted) {
            msg_id = R.string.exception_target_item_deleted;
        } else if (excep == NetworkException.NetExcep.copy_to_itself) {
            msg_id = R.string.exception_copy_to_itself;
        } else if (excep == NetworkException.NetExcep.copy_to_subfolders) {
            msg_id = R.string.exception_copy_to_subfolders;
        } else if (excep == NetworkException.NetExcep.copy_many_items_in_diff_enterprises) {
            msg_id = R.string.exception_copy_many_items_in_diff_enterprises;
        } else if (excep == NetworkException.NetExcep.cross_storage_copy_move_is_forbidden) {
            msg_id = R.string.exception_cross_storage_copy_move_is_forbidden;
        } else if (excep == NetworkException.NetExcep.move_not_allowed_between_two_enterprises) {
            msg_id = R.string.exception_move_not_allowed_between_two_enterprises;
        } else {
            handleException(networkException);
            return;
        }
        showTips(getString(msg_id));
    }

    @Override
    public void onFolderLoadError(Exception e) {
        if (e instanceof NetworkException) {
            NetworkException exception = (NetworkException) e;
            handleException(exception);
        }
    }

    @Override
    public void onItemLoadError(Exception e) {
        if (e instanceof NetworkException) {
            NetworkException exception = (NetworkException) e;
            handleException(exception);
        }
    }

    /**
     * Non-cancelable dialog with one OK button, shown under the tag "exceptionTips" through the
     * activity context's fragment manager.
     */
    protected void showTips(String msg) {
        DialogBuilder.builder()
                .title(getString(R.string.tips))
                .positiveText(getString(R.string.ok))
                .content(new DialogContent.TextTips(getContext()).text(msg))
                .cancelable(false).build().show(getActivityContext().getSupportFragmentManager(), "exceptionTips");
    }

    /**
     * The operation was submitted for review: the user sees a toast, and the screen closes without
     * setting a result, whatever requireReview holds.
     */
    @Override
    public void onCopyCommitted(boolean requireReview) {
        showToast(getString(R.string.has_commit_behavior_review), ToastType.info);
        finish();
    }


    @Override
    public boolean handleException(Throwable exception) {
        // The five copy/move-to-itself, subfolder and current-folder action errors show the
        // exception's own message as a toast, but only when that message is non-empty. Otherwise
        // they fall through to the resource_not_found check and then to the base handler; true
        // means the exception was handled here.
        final NetworkException.NetExcep excep = ExpectedExceptionHandler.getNetExcep(exception);
        if (!TextUtils.isEmpty(exception.getMessage())
                && excep != null
                && excep.in(NetworkException.NetExcep.action_exception_copy_to_itself,
                NetworkException.NetExcep.action_exception_copy_to_subfolders,
                NetworkException.NetExcep.action_exception_move_to_subfolders,
                NetworkException.NetExcep.action_exception_move_to_itself,
                NetworkException.NetExcep.action_exception_move_to_current_folder)) {
            MessageToast.show(this, exception.getMessage());
            return true;
        } else if (excep == NetworkException.NetExcep.resource_not_found) {
            showTips(getString(R.string.exception_selected_item_deleted));
            return true;
        }
        return super.handleException(exception);
    }

    @Override
    protected void initLocation() {
        // With a start location from the Intent, the loading indicator is turned off and the
        // picker navigates straight there.
        if (spaceLocation != null) {
            showLoading(false);
            navigateToLocation(spaceLocation);
        } else {
            super.initLocation();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All fields are filled before super.onCreate runs, so anything the base class calls
        // during its setup already sees the Intent values, the processor and the colors.
        Intent data = getIntent();
        itemTypeIds = data.getStringArrayExtra("item_type_id_list");
        spaceLocation = (SpaceLocation) data.getSerializableExtra("spaceLocation");
        copyVisible = data.getBooleanExtra("copy_visible", false);
        moveVisible = data.getBooleanExtra("move_visible", false);
        // The activity is passed twice: once as context and once as the copy/move listener.
        eventProcessor = new ItemCopyMoveEventProcessor(this, this);
        disabledColor = ContextCompat.getColor(this, R.color.btn_disable);
        blackColor = ContextCompat.getColor(this, R.color.black);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onMoveSuccess(final SpaceLocation location, final String[] itemMoved) {
        // Mirrors onCopySuccess, but returns the moved ids under "itemMoved".
        postDelayed(new Runnable() {
            @Override
            public void run() {
                LoadingBuilder.builder().message(getString(R.string.has_move_to_target_folder)).type(LoadingBuilder.Type.success).dismissListener(new DialogInterface
                        .OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        //success
                        Intent intent = new Intent();
                        intent.putExtra("spaceLocation", location);
                        intent.putExtra("itemMoved", itemMoved);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                        CybezoAnimationUtils.overrideExitAnimation(CopyMoveActivity.this);
                    }
                }).build().show(getSupportFragmentManager());
            }
        }, 0);
    }

    @Override
    public void onMoveCommitted(boolean requireReview) {
        // Handled like onCopyCommitted: a review toast, then the screen closes without a result.
        showToast(getString(R.string.has_commit_behavior_review), ToastType.info);
        finish();
    }

    @Override
    public void onMoveError(Exception e) {
        // Unlike onCopyError, there is no separate permission-denied case here: every
        // NetworkException goes to showNetworkError, and the loading dialog is always dismissed.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (e instanceof NetworkException) {
                    NetworkException networkException = (NetworkException) e;
                    showNetworkError(networkException);
                }
                LoadingBuilder.dismiss(getSupportFragmentManager());
            }
        }, 0);
    }
}
