/*
 * Starts the copy, move and save-to flows for items on a page and carries out the server calls
 * they lead to. Static entry points check local permissions and lock state, then ask the server to
 * validate rights on a background thread before opening the copy/move screen with request code 27
 * or the save screen with request code 28. Instance methods run the actual copy, move, in-place
 * copy and transfer calls and report results to the optional listener. onActivityResult turns the
 * copy/move screen's returned extras into listener callbacks.
 */
package com.cybezo.copymove;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.cybezo.api.FileFolderApi;
import com.cybezo.base.anim.CybezoAnimationUtils;
import com.cybezo.base.dialog.SimpleDialogBuilder;
import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.base.framework.eventprocesser.BaseEventPresenter;
import com.cybezo.ext.utils.CollectionUtils;
import com.cybezo.folderlist.PermissionsManager;
import com.cybezo.folderlist.common.ItemEventProcesser;
import com.cybezo.folderlist.common.ItemOperatorHelper;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.model.DataTypes;
import com.cybezo.model.coredata.FileFolderService;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.permission.Permissions;
import com.cybezo.net.NetworkException;
import com.cybezo.net.NetworkException.NetExcep;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.process.share.SaveItemActivity;
import com.cybezo.zjut.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DefaultObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the page's context and an optional listener; the static helpers need only a page
 * interface, while the instance methods need an instance so results can reach the listener.
 */
public class ItemCopyMoveEventProcessor extends BaseEventPresenter {
    private Context context;
    /**
     * May be null when built with the one-argument constructor, so every callback below checks it
     * before use.
     */
    OnCopyMovUpdateListener listener;

    public ItemCopyMoveEventProcessor(@NonNull BasePageInterface basePage) {
        this(basePage, null);
    }

    public ItemCopyMoveEventProcessor(@NonNull BasePageInterface basePage, OnCopyMovUpdateListener listener) {
        super(basePage);
        context = basePage.getContext();
        this.listener = listener;
    }

    /**
     * Wraps one item in a list and sends it down the permission-checked path that opens the
     * copy/move screen with only the move option shown.
     */
    public static void copyOrMoveItem(BasePageInterface basePage, BaseItem item) {
        ArrayList<BaseItem> itemTypeIdLists = new ArrayList<>();
        checkDeleteAndCopyMove(basePage, CollectionUtils.addAll(itemTypeIdLists, new BaseItem[]{item}));
    }

    /**
     * The item ids go in as the "item_type_id_list" extra; the result comes back to the page under
     * request code 28, which this class's onActivityResult does not handle.
     */
    public static void startSaveItems(BasePageInterface basePage, ArrayList<BaseItem> itemTypeIdLists) {
        Intent intent = new Intent(basePage.getContext(), SaveItemActivity.class);
        intent.putExtra("item_type_id_list", ItemOperatorHelper.getItemTypeIds(itemTypeIdLists));
        basePage.startActivityForResult(intent, 28);
        CybezoAnimationUtils.overrideEnterAnimation(basePage.getActivityContext());
    }

    /**
     * Copy path: needs download rights on every item, checked locally first and then on the
     * server, and ends by opening the copy/move screen with only copy shown.
     */
    public static void verifyAndCopyMove(final BasePageInterface basePage, final List<BaseItem> itemTypeIdLists) {
        if (!PermissionsManager.canDownloadAllForCopy(itemTypeIdLists)) {
            MessageToast.show(basePage.getContext(), basePage.getContext().getString(R.string.permission_not_allow_operate_tip));
            return;
        }

        // Validation runs on the io scheduler and its callbacks on the main thread, because they
        // show dialogs and start activities.
        ItemEventProcesser.validateItemsPermission(itemTypeIdLists, new Permissions[]{Permissions.item_download})
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean aBoolean) {
                        // An emitted value opens a dialog that lets the user continue anyway; the
                        // boolean itself is not read.
                        showNoPermissionDialog(aBoolean);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors that are not NetworkException are dropped without any message.
                        if (e instanceof NetworkException) {
                            basePage.handleException(((NetworkException) e));
                        }
                    }

                    @Override
                    public void onComplete() {
                        // Completion opens the screen with copyVisible true and moveVisible false.
                        startCopyMove(basePage, itemTypeIdLists, true, false);
                    }

                    private void showNoPermissionDialog(Boolean aBoolean) {
                        SimpleDialogBuilder.builder()
                                .message(basePage.getContext().getString(R.string.operate_child_no_permission_tip_1))
                                .negativeText(basePage.getContext().getString(R.string.ask_next))
                                .positiveText(basePage.getContext().getString(R.string.continue_operate))
                                .cancelable(true)
                                .cancelOnTouchOutside(true)
                                .clickListener(new DialogInterface.OnClickListener() {
                                    @Override
                                    @Instrumented
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        VdsAgent.onClick(this, dialogInterface, i);
                                        // Only the positive button continues to the copy screen;
                                        // the negative button and any other click just close the
                                        // dialog.
                                        if (i == DialogInterface.BUTTON_POSITIVE) {
                                            startCopyMove(basePage, itemTypeIdLists, true, false);

                                        }
                                        dialogInterface.dismiss();
                                    }
                                }).build()
                                .show(basePage.getSupportFragmentManager(), "dialog_move_child_no_permission");
                    }
                });
    }

    /**
     * Varargs form used by the "copy" menu action; unlike copyOrMoveItem it goes through
     * verifyAndCopyMove, so only download rights are required.
     */
    public static void copyOrMoveItems(BasePageInterface basePage, BaseItem... item) {
        ArrayList<BaseItem> itemTypeIdLists = new ArrayList<>();
        verifyAndCopyMove(basePage, CollectionUtils.addAll(itemTypeIdLists, item));
    }

    /**
     * Single-item shortcut for the save-to screen, with no permission check of its own.
     */
    public static void saveItem(BasePageInterface basePage, BaseItem item) {
        ArrayList<BaseItem> items = new ArrayList<>();
        items.add(item);
        startSaveItems(basePage, items);
    }

    /**
     * Move path: the local move check comes first, then a locked-item check, then server
     * validation of both delete and download rights, because a move removes items from their
     * source as well as reading them.
     */
    public static void checkDeleteAndCopyMove(final BasePageInterface basePage, final List<BaseItem> items) {
        if (!PermissionsManager.canMoveItems(basePage.getContext(), items)) {
            MessageToast.show(basePage.getContext(), basePage.getContext().getString(R.string.permission_not_allow_operate_tip));
            return;
        }
        // The locked dialog is given the item count and the first item so it can word its message;
        // the move stops here.
        if (PermissionsManager.containsLockedItem(items)) {
            ItemEventProcesser.showFileLockedDialog(basePage.getContext(),
                    basePage.getSupportFragmentManager(), items.size(), items.get(0));
            return;
        }
        ItemEventProcesser.validateItemsPermission(items,
                new Permissions[]{Permissions.item_delete, Permissions.item_download})
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean aBoolean) {
                        showNoPermissionTip(aBoolean);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof NetworkException) {
                            basePage.handleException(((NetworkException) e));
                        }
                    }

                    @Override
                    public void onComplete() {
                        // Completion opens the screen with copyVisible false and moveVisible true.
                        startCopyMove(basePage, items, false, true);
                    }

                    // Unlike the copy path, this dialog has only an acknowledge button, so missing
                    // child rights never lead on to the move screen from here.
                    private void showNoPermissionTip(Boolean aBoolean) {
                        SimpleDialogBuilder.builder()
                                .message(basePage.getContext().getString(R.string.operate_child_no_permission_tip))
                                .negativeText(basePage.getContext().getString(R.string.know))
                                .cancelable(true)
                                .cancelOnTouchOutside(true)
                                .build()
                                .show(basePage.getSupportFragmentManager(), "dialog_move_child_no_permission");
                    }
                });
    }

    /**
     * Shared by both paths; the two flags choose which operation the copy/move screen offers, and
     * the result returns under request code 27.
     */
    static void startCopyMove(BasePageInterface basePage, List<BaseItem> moveItems, boolean copyVisible, boolean moveVisible) {
        Intent intent = new Intent(basePage.getContext(), CopyMoveActivity.class);
        intent.putExtra("item_type_id_list", ItemOperatorHelper.getItemTypeIds(moveItems));
        intent.putExtra("copy_visible", copyVisible);
        intent.putExtra("move_visible", moveVisible);

        SpaceLocation spaceLocation = null;
        for (BaseItem item : moveItems) {        //根据第一个带有full_space的元素确定space
            if (item.full_space != null) {
                spaceLocation = new SpaceLocation(item.full_space);
                break;
            }
        }
        // When no item has full_space the extra is left out, so the screen gets no starting
        // location; with items whose full_space is null, X, Y, the location is built from X.
        if (spaceLocation != null) {
            intent.putExtra("spaceLocation", spaceLocation);
        }
        basePage.startActivityForResult(intent, 27);
        CybezoAnimationUtils.overrideEnterAnimation(basePage.getActivityContext());
    }

    /**
     * Runs a blocking server check on whatever scheduler the caller subscribes on, so callers must
     * move it off the main thread.
     */
    public Observable<Boolean> checkCopyable(final SpaceLocation sl, final String[] ids) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) {
                try {
                    // Sends the item ids together with the target folder and department ids from
                    // the location.
                    DataTypes.SimpleErrorResponse response = NetEngine.request(FileFolderApi.checkCopy(ids, sl.getFolderId(), sl.getDepartmentId())).execute();
                    if (response.success) {
                        e.onNext(true);
                    } else if (NetExcep.item_is_encrypted.name().equals(response.error_code)) {
                        e.onError(new NetworkException(NetExcep.item_is_encrypted));
                    } else {
                        e.onError(new NetworkException());
                    }
                } catch (Exception error) {
                    e.onError(error);
                } finally {
                    // onComplete always runs after onNext or onError; after an error RxJava
                    // ignores it, so subscribers see exactly one terminal event.
                    e.onComplete();
                }
            }
        });
    }


    /**
     * Returns true only for the copy and move labels so the caller knows the action was handled;
     * both start asynchronous flows and return before they finish.
     */
    public boolean handleMenuAction(BaseItem item, String action) {
        if (getString(R.string.copy).equals(action)) {
            // Copy goes through the download-only check; move below goes through the move/delete
            // check.
            copyOrMoveItems(pageInterface, item);
            return true;
        }
        if (getString(R.string.move).equals(action)) {
            copyOrMoveItem(pageInterface, item);
            return true;
        }
        return false;
    }


    /**
     * Results are delivered through the listener only; with no listener the server call still runs
     * but nothing is reported.
     */
    public void copyItems(final SpaceLocation location, final String[] copyIds) {
        ItemOperatorHelper.getInstance(context)
                .copyItems(location.getFolderId(), location.getDepartmentId(), copyIds, new ItemOperatorHelper.OnItemOperatorCallback<DataTypes.ItemMoveResponse>() {

                    @Override
                    public void onFailure(Exception e) {
                        if (listener != null) {
                            listener.onMoveError(e);
                        }
                    }

                    @Override
                    public void onSuccess(DataTypes.ItemMoveResponse data) {
                        // A null response is skipped without any callback, so the listener then
                        // hears neither success nor failure.
                        if (listener != null && data != null) {
                            ArrayList<BaseItem> items = data.toItemList();
                            // The returned items are written into the shared file/folder store
                            // before the listener hears of them, so a listener that reads the
                            // store sees the new copies.
                            FileFolderService.getInstance().replaceBaseItemList(items);
                            // Reports the ids of the copies returned by the server, not the
                            // copyIds that were sent.
                            listener.onCopySuccess(location, ItemOperatorHelper.getItemTypeIds(items));
                        }
                    }
                });
    }

    /**
     * Same flow as checkCopyable, including the encrypted-item error and the single terminal
     * event, but asks the move-check endpoint.
     */
    public Observable<Boolean> checkMovable(final SpaceLocation sl, final String[] ids) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) {
                try {
                    DataTypes.SimpleErrorResponse response = NetEngine.request(FileFolderApi.checkMove(ids, sl.getFolderId(), sl.getDepartmentId())).execute();
                    if (response.success) {
                        e.onNext(true);
                    } else if (NetExcep.item_is_encrypted.name().equals(response.error_code)) {
                        e.onError(new NetworkException(NetExcep.item_is_encrypted));
                    } else {
                        e.onError(new NetworkException());
                    }
                } catch (Exception error) {
                    e.onError(error);
                } finally {
                    e.onComplete();
                }
            }
        });
    }

    public void moveItems(final SpaceLocation location, final String[] moveIds) {
        ItemOperatorHelper.getInstance(context)
                .moveItems(location.getFolderId(), location.getDepartmentId(), moveIds, new ItemOperatorHelper.OnItemOperatorCallback<DataTypes.ItemMoveResponse>() {

                    @Override
                    public void onFailure(Exception e) {
                        if (listener != null) {
                            listener.onCopyError(e);
                        }
                    }

                    @Override
                    public void onSuccess(DataTypes.ItemMoveResponse data) {
                        // Unlike copyItems there is no null check on data before reading
                        // files_and_folders.
                        if (listener != null) {
                            // Ids come from the items returned in the response.
                            listener.onMoveSuccess(location, ItemOperatorHelper.getItemTypeIds(data.files_and_folders));
                        }
                    }
                });
    }

    /**
     * The listener learns only the response's success flag, not which items were copied.
     */
    public void copyItemsInPlace(final SpaceLocation location, final String[] moveIds) {
        ItemOperatorHelper.getInstance(context)
                .copyItemsInPlace(location.getFolderId(), location.getDepartmentId(), moveIds, new ItemOperatorHelper.OnItemOperatorCallback<DataTypes.SimpleResponse>() {

                    @Override
                    public void onFailure(Exception e) {
                        if (listener != null) {
                            listener.onItemLoadError(e);
                        }
                    }

                    @Override
                    public void onSuccess(DataTypes.SimpleResponse data) {
                        if (listener != null) {
                            listener.onMoveCommitted(data.success);
                        }

                    }
                });
    }

    /**
     * Success passes only the server's success flag to the listener; failures go to
     * onFolderLoadError.
     */
    public void transferItems(final SpaceLocation location, final String[] ids) {
        ItemOperatorHelper.getInstance(context)
                .transferItems(location.getFolderId(), location.getDepartmentId(), ids, new ItemOperatorHelper.OnItemOperatorCallback<DataTypes.SimpleResponse>() {

                    @Override
                    public void onFailure(Exception e) {
                        if (listener != null) {
                            listener.onFolderLoadError(e);
                        }
                    }

                    @Override
                    public void onSuccess(DataTypes.SimpleResponse data) {
                        if (listener != null) {
                            listener.onCopyCommitted(data.success);
                        }
                    }
                });
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply to request code 27, the copy/move screen, is consumed; anything
        // else returns false so other handlers can take it.
        if (requestCode == 27 && resultCode == Activity.RESULT_OK) {
            if (listener != null) {
                // The location is read as a Serializable stored under "spaceLocation"; it may be
                // null if the screen did not return one.
                Bundle bundle = data.getExtras();
                SpaceLocation location = (SpaceLocation) bundle.getSerializable("spaceLocation");
                String[] moved = bundle.getStringArray("itemMoved");
                String[] copied = bundle.getStringArray("itemCopyed");
                // Both arrays are checked separately, so one result can report moved items, copied
                // items, or both.
                if (moved != null) {
                    listener.onMoveSuccess(location, moved);
                }
                if (copied != null) {
                    listener.onCopySuccess(location, copied);
                }
            }
            // Returns true even with no listener, so the reply is counted as handled without
            // anyone being notified.
            return true;
        }
        return false;
    }

}
