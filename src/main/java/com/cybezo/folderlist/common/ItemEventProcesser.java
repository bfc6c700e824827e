/*
 * Handles what users do to file and folder items on list pages: menu taps, sort changes, sharing,
 * deleting, locking, previewing, review requests and results from started activities.
 * handleMenuAction is the main entry point. It first offers a menu title to the optional bookmark,
 * subscribe, offline and copy/move presenters, then to folder-only collaboration and create
 * actions, and only then matches its own localized titles. Most flows check permissions, show a
 * confirmation dialog, then call the server or a redirector. Changes are reported through the
 * optional IItemEventUpdate listener. Server-side checks on folder children go through
 * validateItemsPermission, where onNext means refused and onComplete means allowed.
 */
package com.cybezo.folderlist.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;

import com.cybezo.CybezoRedirector;
import com.cybezo.FragmentRedirector;
import com.cybezo.SlidingMenuFactory;
import com.cybezo.api.FileFolderApi;
import com.cybezo.base.analysis.AnalysisManager;
import com.cybezo.base.analysis.EventType;
import com.cybezo.base.common.MenuItemBean;
import com.cybezo.base.dialog.SimpleDialogBuilder;
import com.cybezo.base.dialog.bottomsliding.BottomSlidingNewDialog;
import com.cybezo.base.dialog.bottomsliding.listener.MenuItemClickListener;
import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.base.dialog.toast.ToastType;
import com.cybezo.base.fragmentstack.FragmentStackContext;
import com.cybezo.base.framework.BaseActivity;
import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.base.framework.eventprocesser.BaseEventPresenter;
import com.cybezo.copymove.ItemCopyMoveEventProcessor;
import com.cybezo.creatfolder.presenter.CreateFolderPresenter;
import com.cybezo.creatfolder.presenter.CreateType;
import com.cybezo.creatfolder.presenter.SimpleCreateItemInterface;
import com.cybezo.ext.AppDebug;
import com.cybezo.ext.SimpleObserver;
import com.cybezo.ext.utils.CollectionUtils;
import com.cybezo.folderlist.ItemMenuCreator;
import com.cybezo.folderlist.PermissionsManager;
import com.cybezo.folderlist.callback.IItemEventUpdate;
import com.cybezo.folderlist.folderpage.folderdetail.FolderDetailFragment;
import com.cybezo.folderlist.offline.OfflineEventPresenter;
import com.cybezo.folderlist.subscribe.ISubscribeView;
import com.cybezo.folderlist.subscribe.SubscribePresenter;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.DataTypes;
import com.cybezo.model.SpaceType;
import com.cybezo.model.UploadFileBeen;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.coredata.BookMarkService;
import com.cybezo.model.coredata.FileFolderService;
import com.cybezo.model.coredata.NewOfflineItemService;
import com.cybezo.model.filecache.CybezoFileCache;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.permission.Permissions;
import com.cybezo.model.sort.BaseItemSort;
import com.cybezo.model.sort.Sort;
import com.cybezo.model.user.UserInfo;
import com.cybezo.net.NetworkException;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.preview.exportfile.FileDownloadActivity;
import com.cybezo.process.review.presenter.ReviewRedirectorPresenter;
import com.cybezo.process.share.presenter.ShareRedirectorPresenter;
import com.cybezo.upload.FileUploadPresenter;
import com.cybezo.upload.UploadType;
import com.cybezo.workbench.bookmark.BookMarkPresenter;
import com.cybezo.zjut.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DefaultObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 实体事件处理器
 */
public class ItemEventProcesser extends BaseEventPresenter {
    /**
     * Null until setOfflineEventPresenter is called; handleMenuAction skips it while null, but
     * handleOfflineError, updateOfflineFilter and clearOfflineFilter call it directly, so they
     * need it set first.
     */
    private OfflineEventPresenter offlineEventPresenter;
    /**
     * Obtained from ItemOperatorHelper.getInstance with the page's activity; it runs the delete
     * and behavior-review requests.
     */
    ItemOperatorHelper operatorHelper;
    /**
     * Listener told about items added, updated or removed; may be null when the one-argument
     * constructor is used, so every use is null-checked.
     */
    IItemEventUpdate eventUpdate;
    /**
     * Set only through its setter; when null, copy/move menu titles and activity results are not
     * offered to it.
     */
    private ItemCopyMoveEventProcessor itemCopyMoveEventProcessor;
    /**
     * Created in the constructor with a listener that forwards subscribe changes to eventUpdate;
     * the setter replaces it, and the replacement does not carry that listener.
     */
    private SubscribePresenter subscribePresenter;
    /**
     * Set only through setBookMarkPresenter; handleMenuAction offers each title to it first,
     * before any other handler.
     */
    private BookMarkPresenter bookMarkPresenter;
    /**
     * Created in the constructor with callbacks that report new files and folders to eventUpdate;
     * setCreateFolderPresenter swaps it, and the new one brings its own callbacks instead.
     */
    private CreateFolderPresenter createFolderPresenter;
    /**
     * Only used to pass activity results on; upload menu actions go through the static
     * FileUploadPresenter methods instead.
     */
    private FileUploadPresenter fileUploadPresenter;
    /**
     * Taken from the page when the object is built; used for strings, toasts and as the host for
     * redirects and dialogs.
     */
    BaseActivity activity;
    ShareRedirectorPresenter shareRedirectorPresenter;

    private ReviewRedirectorPresenter reviewRedirectorPresenter;
    /**
     * Written only by its setter; nothing in this class reads it.
     */
    private String lastSelectLocationStr;


    /**
     * Builds a processor with no update listener, so item changes are not reported back to the
     * page.
     */
    public ItemEventProcesser(BasePageInterface basePage) {
        this(basePage, null);
    }

    /**
     * Wires the subscribe and create presenters so their results reach eventUpdate; the optional
     * presenters stay null until their setters are called.
     */
    public ItemEventProcesser(BasePageInterface basePage, final IItemEventUpdate eventUpdate) {
        super(basePage);
        activity = basePage.getActivityContext();
        operatorHelper = ItemOperatorHelper.getInstance(activity);
        this.eventUpdate = eventUpdate;
        subscribePresenter = new SubscribePresenter(basePage);
        // A subscribe change is forwarded as an item update whether or not it succeeded; the
        // success flag is not checked.
        subscribePresenter.setSubscribeView(new ISubscribeView() {
            @Override
            public void onSubscribeChanged(final BaseItem item, boolean success) {
                if (eventUpdate != null) {
                    // Posted with runOnUiThread so onItemsUpdated runs on the UI thread whichever
                    // thread reports the change.
                    pageInterface.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            eventUpdate.onItemsUpdated(item);
                        }
                    });
                }
            }
        });

        // Created files are reported as updates and posted to the UI thread; created folders are
        // reported as additions and passed straight to the listener.
        createFolderPresenter = new CreateFolderPresenter(basePage, new SimpleCreateItemInterface() {
            @Override
            public void onFileCreated(final FileItem item, SpaceLocation location, CreateType type) {
                if (eventUpdate != null) {
                    pageInterface.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            eventUpdate.onItemsUpdated(item);
                        }
                    });
                }
            }

            @Override
            public void onFolderCreated(FolderItem item, SpaceLocation location) {
                if (eventUpdate != null) {
                    eventUpdate.onItemsAdded(item);
                }
            }
        });
        shareRedirectorPresenter = new ShareRedirectorPresenter();
        reviewRedirectorPresenter = new ReviewRedirectorPresenter();
    }

    /**
     * Returns a cold Observable that does nothing until subscribed. It emits onNext(false) with no
     * completion when the server refuses the permission on a folder's children. It completes with
     * no value when the list holds only files, or when the server accepts. A null response, or any
     * exception from the request, reaches the subscriber's onError. Example: one file and one
     * folder, with item_delete, sends both typed ids and the name "item_delete" in one request.
     */
    public static Observable<Boolean> validateItemsPermission(final List<BaseItem> items, final Permissions... permissions) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws NetworkException, IOException {

                // Collects every item's typed id and works out whether the list holds only files;
                // an empty list counts as all files and completes at once.
                List<String> itemIds = new ArrayList<>();
                boolean all = true;
                for (BaseItem item : items) {
                    itemIds.add(item.getItemTypedId());
                    all = all && !item.isFolder();
                }

                // 包含文件夹时需要向服务端校验子项权限
                if (!all) {
                    List<String> names = new ArrayList<>();
                    // Permissions are sent by their enum constant names.
                    for (Permissions permission : permissions) {
                        names.add(permission.name());
                    }
                    // execute() blocks, so callers subscribe on Schedulers.io() to keep this
                    // request off the main thread.
                    DataTypes.ItemChildPermissionResponse response = NetEngine.request(FileFolderApi.checkChildPermission(itemIds, names)).execute();
                    if (response == null) {
                        throw new NetworkException();
                    }
                    if (!response.permission_validate) {
                        // Returns without onComplete, so a subscriber's onComplete branch (the
                        // go-ahead) does not run for a refused check.
                        emitter.onNext(false);
                        return;
                    }
                }
                emitter.onComplete();
            }
        });
    }


    /**
     * Shows one dialog for locked items. With size 0 or 1 and a non-null item, it names the locker
     * from item.lock_user, which must then be non-null. Otherwise it shows the generic plural
     * message.
     */
    public static void showFileLockedDialog(Context context, FragmentManager manager, int size, BaseItem item) {
        SimpleDialogBuilder.Builder builder = SimpleDialogBuilder.builder();
        builder.message(size <= 1 && item != null
                ? context.getString(R.string.cannot_operate_file_locked_with_locker, item.lock_user.getName(), item.lock_user.getLogin())
                : context.getString(R.string.cannot_operate_files_locked));
        builder.negativeText(context.getString(R.string.know))
                .build().show(manager, "file_locked_info");
    }

    /**
     * 无权限或已被删除时弹框提示并返回 true, 否则什么都不做
     *
     * @param context
     * @param manager
     * @param permissions
     */
    public static boolean showNoPermissionDialog(Context context, FragmentManager manager, Permissions[] permissions) {
        // Returns true after showing the dialog so callers can stop at once; when permissions are
        // present nothing is shown and false comes back.
        if (PermissionsManager.hasNoPermissions(permissions)) {
            SimpleDialogBuilder.builder().message(context.getString(R.string.has_no_permission_or_has_been_deleted))
                    .negativeText(context.getString(R.string.know))
                    .build().show(manager, "tops_no_permission");
            return true;
        }
        return false;
    }

    /**
     * Returns true only for the "check collaboration members" title, and opens the folder detail
     * on its collab tab in the page's fragment stack; pageInterface must be a
     * FragmentStackContext.
     */
    private boolean handleCollaborationMenu(FolderItem item, String title) {
        if (activity.getString(R.string.check_collaboration_members).equals(title)) {
            FragmentRedirector.openFolder((FragmentStackContext) pageInterface, item, FolderDetailFragment.TAG.collab.name());
            return true;
        }
        return false;
    }

    /**
     * 删除之前判断是否有权限
     *
     * @param items
     */
    private void checkDeletePermission(final List<BaseItem> items) {
        // Runs after the user has confirmed the delete. The server child check decides between the
        // no-permission dialog (onNext) and the real delete (onComplete).
        ItemEventProcesser.validateItemsPermission(items, Permissions.item_delete)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean valid) {
                        // Refused: only an information dialog is shown and nothing is deleted.
                        SimpleDialogBuilder.builder().message(getString(R.string.operate_child_no_permission_tip)
                        )
                                .negativeText(getString(R.string.know))
                                .cancelable(true)
                                .cancelOnTouchOutside(true)
                                .build().show(getPageInterface().getSupportFragmentManager(), "dialog_delete_child_no_permission");
                    }

                    @Override
                    public void onComplete() {
                        // Passes a copy of the list to the delete request, so later changes to the
                        // caller's list do not change what is sent.
                        operatorHelper.deleteItems(new ArrayList<BaseItem>(items), new ItemOperatorHelper.OnItemOperatorCallback<DataTypes.SimpleResponse>() {
                            @Override
                            public void onSuccess(DataTypes.SimpleResponse response) {
                                // Local bookmarks are removed and the page is told only when a
                                // listener and page exist; otherwise the server delete stands with
                                // no local update.
                                if (eventUpdate != null && pageInterface != null) {
                                    BookMarkService.getInstance().deleteBaseItems(items);
                                    eventUpdate.onItemsRemoved((BaseItem[]) items.toArray(new BaseItem[items.size()]));
                                }
                            }

                            @Override
                            public void onFailure(Exception e1) {
                                handleException(e1);
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleException(e);
                    }
                });
    }


    /**
     * Casts to FileItem, or returns null for folders or any other type, so callers must
     * null-check.
     */
    private FileItem asFileItem(BaseItem arg) {
        if (arg instanceof FileItem) {
            return (FileItem) arg;
        }
        return null;
    }

    /**
     * 弹出分享链接菜单
     *
     * @param item
     */
    private void showShareLinkMenu(final BaseItem item) {
        // The channel dialog is built with a flag that is true for non-personal (enterprise)
        // users.
        BottomSlidingNewDialog dialog = new SlidingMenuFactory(getContext()).createShareChannelDialog(!AppDataCache.getUserInfo().isPersonal_user());
        dialog.setOnMenuItemClickListener(new MenuItemClickListener() {
            @Override
            public void onMenuItemClick(MenuItemBean item1, View v, int pos) {
                // The tapped channel's text, not its position, tells the share presenter which
                // link channel to use.
                shareRedirectorPresenter.handleShareLinkMenu(getPageInterface().getActivityContext(), item, item1.text);
            }
        });

        dialog.show(getPageInterface().getActivityContext(), "ShareLinkMenuDialog");
    }

    /**
     * 锁定
     *
     * @param item
     */
    private void showLockDialog(final BaseItem item) {
        // Only the positive button locks; any other button just closes the dialog.
        SimpleDialogBuilder.builder().message(getString(R.string.sure_to_lock_file))
                .subTitle(getString(R.string.lock_file_sub_tip))
                .positiveText(getString(R.string.lock_file))
                .negativeText(getString(R.string.ask_next))
                .clickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            lockItem(item);
                        }
                    }
                })
                .build().show(getPageInterface().getActivityContext().getSupportFragmentManager(), "lock_file");
    }


    /**
     * 解锁
     *
     * @param item
     */
    private void showUnlockDialog(final BaseItem item) {
        // Uses the same fragment tag as the lock dialog.
        SimpleDialogBuilder.builder().message(getString(R.string.sure_to_unlock_file))
                .positiveText(getString(R.string.unlock_file))
                .negativeText(getString(R.string.ask_next))
                .clickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            unlockItem(item);
                        }
                    }
                })
                .build().show(getPageInterface().getActivityContext().getSupportFragmentManager(), "lock_file");
    }

    /**
     * On a successful response it updates the item in memory: lock owner set to the current user,
     * locked set to true, and unlockPermit granted to a FileItem. It then saves the item through
     * FileFolderService.replace. A response with success false changes nothing and shows no
     * message. No listener is told.
     */
    final void lockItem(final BaseItem item) {
        NetEngine.request(FileFolderApi.lockFile(item.getId())).toObservable().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver() {
                    @Override
                    public void onNext(Object arg) {
                        DataTypes.SimpleResponse response = (DataTypes.SimpleResponse) arg;
                        if (response.success) {
                            MessageToast.show(getContext(), getString(R.string.file_has_locked));
                            item.setLock_user(AppDataCache.getUserInfo());
                            item.locked = true;
                            if (item instanceof FileItem) {
                                ((FileItem) item).unlockPermit = true;
                            }
                            // Saves the changed lock state locally so later queries see it.
                            FileFolderService.getInstance().replace(item);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleException(e);
                    }
                });
    }

    /**
     * Mirrors lockItem: on success it clears the lock owner, the locked flag and a FileItem's
     * unlockPermit, then saves the item locally.
     */
    final void unlockItem(final BaseItem item) {
        NetEngine.request(FileFolderApi.unlockFile(item.getId())).toObservable().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver() {
                    @Override
                    public void onNext(Object arg) {
                        DataTypes.SimpleResponse response = (DataTypes.SimpleResponse) arg;
                        if (response.success) {
                            MessageToast.show(getContext(), getString(R.string.file_has_unlocked));
                            item.setLock_user(null);
                            item.locked = false;
                            if (item instanceof FileItem) {
                                ((FileItem) item).unlockPermit = false;
                            }
                            FileFolderService.getInstance().replace(item);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleException(e);
                    }
                });
    }


    /**
     * Tapping the active sort toggles its order; tapping another sort starts at that sort's
     * default order. Time starts descending, while name and size start ascending. Example: with
     * curSort time/desc, tapping "by time" gives time/asc; with curSort name/asc, tapping "by
     * time" gives time/desc. Any title other than time or name is treated as size. A toast states
     * the new rule in lower case.
     */
    public BaseItemSort getNextSort(MenuItemBean item, BaseItemSort curSort) {
        BaseItemSort sort;
        if (item.text.equals(getString(R.string.file_sort_by_time))) {
            sort = BaseItemSort.create(Sort.Type.time, Sort.Order.desc);
            // A null curSort counts as no active sort, so the default order is kept.
            if (curSort != null && curSort.type.equals(Sort.Type.time) && curSort.order.equals(Sort.Order.desc)) {
                sort.order = Sort.Order.asc;
            }
        } else if (item.text.equals(getString(R.string.file_sort_by_name))) {
            sort = BaseItemSort.create(Sort.Type.name, Sort.Order.asc);
            if (curSort != null && curSort.type.equals(Sort.Type.name) && curSort.order.equals(Sort.Order.asc)) {
                sort.order = Sort.Order.desc;
            }
        } else {
            sort = BaseItemSort.create(Sort.Type.size, Sort.Order.asc);
            if (curSort != null && curSort.type.equals(Sort.Type.size) && curSort.order.equals(Sort.Order.asc)) {
                sort.order = Sort.Order.desc;
            }
        }
        String type;
        // Maps the chosen type and order to display words for the toast; any order but asc is
        // shown as descending.
        switch (sort.type) {
            case name:
                type = getString(R.string.file_name);
                break;
            case time:
                type = getString(R.string.time);
                break;
            case size:
                type = getString(R.string.size);
                break;
            default:
                type = getString(R.string.time);
        }

        String order;
        switch (sort.order) {
            case asc:
                order = getString(R.string.asc);
                break;
            default:
                order = getString(R.string.desc);
                break;
        }
        activity.showToast(getString(R.string.reset_sort_rule, type.toLowerCase(), order.toLowerCase()), ToastType.info);
        return sort;
    }


    /**
     * Sends a behavior review for one item id; success shows an info toast, failure goes to the
     * shared exception handler.
     */
    public void submitBehaviorReview(final long itemId) {
        operatorHelper.commitBehaviorReview(itemId, new ItemOperatorHelper.OnItemOperatorCallback<DataTypes.SimpleResponse>() {
            @Override
            public void onSuccess(DataTypes.SimpleResponse response) {
                pageInterface.getActivityContext().showToast(getString(R.string.has_commit_behavior_review), ToastType.info);
            }

            @Override
            public void onFailure(Exception e) {
                handleException(e);
            }
        });
    }

    /**
     * The activity argument is not used; the label screen is opened from pageInterface.
     */
    public void openItem(Activity activity, BaseItem item) {
        CybezoRedirector.gotoItemLabel(pageInterface, item);
    }

    /**
     * Items that need a behavior review are not opened; the user may submit the review instead.
     * Other files open FileDownloadActivity, which gets the item as the "ItemInfo" extra.
     */
    public void openFileItem(final Activity activity, final FileItem item) {
        if (item.is_need_behavior_review) {
            SimpleDialogBuilder.builder()
                    .negativeText(getString(R.string.ask_next))
                    .positiveText(getString(R.string.commit))
                    .clickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE)
                                submitBehaviorReview(item.id);
                            dialog.dismiss();
                        }
                    })
                    .message(getString(R.string.info_of_operate_encrypted_item_1))
                    .build()
                    .show(getPageInterface().getSupportFragmentManager(), "item_encrypted_dialog");
            return;
        }
        Intent it = new Intent();
        it.setClass(activity, FileDownloadActivity.class);
        it.putExtra("ItemInfo", item);
        activity.startActivity(it);
        // Zero resources turn off the enter and exit animation for this transition.
        activity.overridePendingTransition(0, 0);
    }


    /**
     * 发送审阅，列表之中只能有文件
     *
     * @param activity
     * @param itemList
     */
    public void sendToReview(Activity activity, List<BaseItem> itemList) {
        // Starts with the generic not-allowed message and ends with a more specific one. Personal
        // users and lists holding a folder get their own messages. Lists that are all downloadable
        // files are sent for review and return early, so no toast is shown.
        int strId = R.string.permission_not_allow_operate_tip;
        if (SettingProvider.getContact(activity).isPersonal_user()) {
            strId = R.string.personal_user_cant_review;
        } else {
            if (PermissionsManager.containsFolder(itemList)) {
                strId = R.string.folder_cant_review;
            } else if (PermissionsManager.allDownloadableFiles(itemList)) {
                // Keeps only FileItem entries, building the typed list the review presenter needs.
                ArrayList<FileItem> fileItems = new ArrayList<>();
                for (BaseItem item : itemList) {
                    if (item instanceof FileItem) {
                        fileItems.add((FileItem) item);
                    }
                }
                reviewRedirectorPresenter.sendReview(activity, fileItems);
                return;
            }
        }
        MessageToast.show(activity, activity.getString(strId));
    }

    /**
     * Reads the created item from the result bundle; only a FileItem is previewed, using its own
     * space's database type.
     */
    public void handleCreatedFile(Bundle bundle) {
        AppDebug.debug("ItemEventProcesser", " ===========================>>>>>>>>>>> handleCreatedFile ");
        BaseItem item = createFolderPresenter.extractCreatedItem(bundle);
        if (item != null && item instanceof FileItem) {
            previewFile((FileItem) item, item.full_space.getDbType());
        }
    }

    /**
     * Opens the item's property screen.
     */
    public void openItemInCybezo(FragmentActivity activity, BaseItem item) {
        CybezoRedirector.gotoItemProperty(activity, item);
    }

    /**
     * The checks run in order, and the first failing one stops sharing: a dialog for outside items
     * with public link access disabled, a silent return without share permission, a toast when
     * sharing is disabled, and toasts while sensitive-word checking runs or after it fails. Only
     * then is the server asked about children, and the share channel menu follows.
     */
    public void shareItem(BaseActivity activity, final BaseItem item) {
        UserInfo userInfo = AppDataCache.getUserInfo();
        // Shows the employee-only dialog only when both hold: the item is outside the user's
        // enterprise, and public link access is disabled for it.
        if (!item.belongToMyEnterprise(userInfo.getEnterprise_id()) && item.is_share_link_public_access_disabled) {
            SimpleDialogBuilder.builder()
                    .message(getString(item.isFolder() ? R.string.only_employee_could_share_this_folder : R.string.only_employee_could_share_this_file))
                    .positiveText(getString(R.string.know))
                    .clickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .build().show(activity.getSupportFragmentManager(), "share_failed_dialog");
            return;
        } else if (!PermissionsManager.canShare(item.parsePermissions())) {
            return;
        }
        if (item.is_share_disabled) {
            MessageToast.show(getContext(), getString(R.string.file_folder_forbidden_share));
            return;
        }
        if (item instanceof FileItem) {
            FileItem fileItem = (FileItem) item;
            if (fileItem.isSensitiveDetecting()) {
                MessageToast.show(getContext(), getString(R.string.sensitive_word_detecting));
                return;
            }
            if (fileItem.isSensitiveInvalid()) {
                MessageToast.show(getContext(), getString(R.string.sensitive_word_detected_in_file));
                return;
            }
        }
        List<BaseItem> items = new ArrayList<>();
        items.add(item);
        // A single-item list; for a file the check completes at once with no request.
        validateItemsPermission(items, Permissions.item_share)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean valid) {
                        // Some children lack share permission: the user may still continue; only
                        // the positive button continues and closes the dialog.
                        SimpleDialogBuilder.builder().message(getString(R.string.share_child_no_permission_tip)
                        )
                                .positiveText(getString(R.string.continue_share))
                                .negativeText(getString(R.string.ask_next))
                                .cancelable(true)
                                .cancelOnTouchOutside(true)
                                .clickListener(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            showShareLinkMenu(item);
                                            dialog.dismiss();

                                        }
                                    }
                                }).build().show(getPageInterface().getSupportFragmentManager(), "dialog_share");
                    }

                    @Override
                    public void onComplete() {
                        // Allowed, or a file only: the channel menu opens directly.
                        showShareLinkMenu(item);
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleException(e);
                    }
                });
    }

    public void setItemCopyMoveEventProcessor(ItemCopyMoveEventProcessor itemCopyMoveEventProcessor) {
        this.itemCopyMoveEventProcessor = itemCopyMoveEventProcessor;
    }

    public void setCreateFolderPresenter(CreateFolderPresenter createFolderPresenter) {
        this.createFolderPresenter = createFolderPresenter;
    }

    /**
     * The parameter is capitalized like the type name but refers to the argument.
     */
    public void setOfflineEventPresenter(OfflineEventPresenter OfflineEventPresenter) {
        offlineEventPresenter = OfflineEventPresenter;
    }

    public void setSubscribePresenter(SubscribePresenter subscribePresenter) {
        this.subscribePresenter = subscribePresenter;
    }

    /**
     * Always starts folder creation; the withFiles flag is not used.
     */
    public void createFolder(SpaceLocation location, boolean withFiles) {
        createFolderPresenter.startCreate(location, CreateType.newFolder);
    }

    public void renameItem(BaseItem item) {
        // Items locked by someone else get the locker dialog (size 1 names the locker) instead of
        // the rename screen.
        if (PermissionsManager.isLockedByOther(item)) {
            showFileLockedDialog(getContext(), pageInterface.getSupportFragmentManager(), 1, item);
            return;
        }
        CybezoRedirector.gotoRename(pageInterface, item);
    }

    /**
     * Picks the folder or file menu by isFolder and casts to match, so isFolder must agree with
     * the item's runtime class.
     */
    public void showItemMenu(BaseItem item, MenuItemClickListener listener) {
        ArrayList<MenuItemBean> menu = item.isFolder() ? ItemMenuCreator.buildFolderMenu(getContext(), (FolderItem) item)
                : ItemMenuCreator.buildFileMenu(getContext(), (FileItem) item);
        BottomSlidingNewDialog dialog = new SlidingMenuFactory(getContext()).createItemMenuDialog(item, menu);
        dialog.setOnMenuItemClickListener(listener);
        dialog.show(getPageInterface().getActivityContext(), "folder_file_operate_dialog");
    }

    /**
     * Loads from local storage only for a picture that already has a local record under its file
     * id; other files preview normally with no list.
     */
    public void previewFile(FileItem item, String paramArray) {
        boolean loadOffline = CybezoFileCache.isPictureItem(item) && FileFolderService.getInstance().queryByFileid(item.id) != null;
        previewFileWithOptions(item, paramArray, loadOffline, null);
    }


    /**
     * The no-permission-or-deleted dialog takes precedence. Next, a missing preview permission
     * gets a toast. Only an item with preview permission reaches the redirector with the given
     * list and offline flag.
     */
    public void previewFileWithOptions(FileItem item, String paramArray,
                                       boolean loadOffline, ArrayList<FileItem> list) {
        if (showNoPermissionDialog(getContext(), pageInterface.getSupportFragmentManager(), item.parsePermissions())) {
            return;
        }
        if (PermissionsManager.canPreview(item.parsePermissions())) {
            CybezoRedirector.previewFile(activity, item, loadOffline, list, paramArray);
        } else {
            MessageToast.show(activity, getString(R.string.no_permission_preview));
        }
    }

    /**
     * The place last chosen for uploads, as the upload target screen shows it; null when none.
     */
    public void setLastSelectLocationStr(String lastSelectLocationStr) {
        this.lastSelectLocationStr = lastSelectLocationStr;
    }

    /**
     * Files just uploaded: with openPreview, the first one is previewed, among the others.
     */
    public void showUploadedItems(ArrayList<FileItem> items, boolean openPreview) {
        // Uses the database type of the "all" space and never the offline load; the whole list is
        // passed so the previewer can move between the uploaded files.
        if (openPreview && items != null && !items.isEmpty()) {
            previewFileWithOptions(items.get(0), new SpaceType(SpaceType.Type.all).getDbType(), false, items);
        }
    }

    public void setFileUploadPresenter(FileUploadPresenter fileUploadPresenter) {
        this.fileUploadPresenter = fileUploadPresenter;
    }

    public void setBookMarkPresenter(BookMarkPresenter bookMarkPresenter) {
        this.bookMarkPresenter = bookMarkPresenter;
    }

    /**
     * Checks before asking: an empty or null list does nothing; missing delete permission shows a
     * toast; any locked item shows the lock dialog, naming the first item's locker when only one
     * item is selected. The confirmation text depends on the count and type. Example: one folder
     * gets the folder title, with the trash retention period from the user info.
     */
    public void confirmDeleteItems(final List<BaseItem> items) {
        if (CollectionUtils.isEmpty(items)) {
            return;
        }
        if (!PermissionsManager.canDeleteItems(getContext(), items)) {
            MessageToast.show(getContext(), getString(R.string.permission_not_allow_operate_tip));
            return;
        }
        if (PermissionsManager.containsLockedItem(items)) {
            showFileLockedDialog(pageInterface.getContext(), pageInterface.getSupportFragmentManager(), items.size(), items.get(0));
            return;
        }
        UserInfo me = AppDataCache.getUserInfo();
        String title;
        String subTitle;
        if (items.size() == 1) {
            if (items.get(0).isFolder()) {
                title = getString(R.string.sure_delete_select_folder);
                subTitle = getString(R.string.folder_move_trash_save_days, me.getTrash_period());
            } else {
                title = getString(R.string.sure_delete_select_file);
                subTitle = getString(R.string.file_move_trash_save_days, me.getTrash_period());
            }
        } else {
            title = getString(R.string.sure_delete_select_file_folder);
            subTitle = getString(R.string.file_or_folder_move_trash_save_days, me.getTrash_period());
        }
        SimpleDialogBuilder.builder().message(title)
                .subTitle(subTitle)
                .positiveText(getString(R.string.delete))
                .negativeText(getString(R.string.ask_next))
                .clickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The delete itself goes through checkDeletePermission, so children are
                        // checked on the server only after the user agrees.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            checkDeletePermission(items);
                        }
                    }
                })
                .build().show(getPageInterface().getActivityContext().getSupportFragmentManager(), "delete_files");
    }


    /**
     * Matches the title against the create-menu labels and starts the matching create, upload,
     * photo or scan action in the given location. It returns false for any other title, so callers
     * can try other handlers.
     */
    public boolean handleCreateMenuAction(SpaceLocation location, String title) {
        if (getString(R.string.create_folder).equals(title)) {
            createFolder(location, false);
        } else if (getString(R.string.photo).equals(title)) {
            FileUploadPresenter.uploadFile(getPageInterface(), location, (UploadFileBeen) null, UploadType.image);
        } else if (getString(R.string.take_photo).equals(title)) {
            // Taking a photo does not get the location, unlike the other upload actions.
            FileUploadPresenter.takePhoto(getPageInterface());
        } else if (getString(R.string.uploadfile).equals(title)) {
            FileUploadPresenter.uploadFile(getPageInterface(), location, (UploadFileBeen) null, UploadType.allfiles);
        } else if (getString(R.string.yiqixie_doc).equals(title)) {
            createFolderPresenter.startCreate(location, CreateType.ydoc);
        } else if (getString(R.string.yiqixie_excel).equals(title)) {
            createFolderPresenter.startCreate(location, CreateType.yxls);
        } else if (getString(R.string.scan).equals(title)) {
            FileUploadPresenter.scan(getPageInterface(), location);
        } else {
            return false;
        }
        return true;
    }

    /**
     * 处理菜单点击的点击
     *
     * @param item
     * @param title
     */
    @SuppressWarnings("WrongConstant")
    public boolean handleMenuAction(final BaseItem item, String title) {
        // Returns false for a missing activity, item or title, so the caller knows nothing was
        // handled.
        if (activity == null || item == null) {
            return false;
        }
        if (TextUtils.isEmpty(title)) {
            return false;
        }
        // Delegates in a fixed order: bookmark, subscribe, offline, copy/move. The first one that
        // returns true wins, so a title these presenters know never reaches the branches below.
        if (bookMarkPresenter != null && bookMarkPresenter.handleMenuAction(item, title)) {
            return true;
        }
        if (subscribePresenter != null && subscribePresenter.handleMenuAction(item, title)) {
            return true;
        }
        if (offlineEventPresenter != null && offlineEventPresenter.handleOfflineAction(item, title)) {
            return true;
        }
        if (itemCopyMoveEventProcessor != null && itemCopyMoveEventProcessor.handleMenuAction(item, title)) {
            return true;
        }
        // Folder-only actions are tried next: collaboration first, then create actions in that
        // folder's location.
        boolean folderItem = item instanceof FolderItem;
        if (folderItem) {
            FolderItem folder = (FolderItem) item;
            if (handleCollaborationMenu(folder, title)) {
                return true;
            }
            if (handleCreateMenuAction(new SpaceLocation(folder), title)) {
                return true;
            }
        }
        if (activity.getString(R.string.share).equals(title)) {
            // Items that need approval first get a confirmation; sharing continues only on the
            // positive button.
            if (item.is_need_behavior_review) {
                SimpleDialogBuilder.builder()
                        .negativeText(getString(R.string.ask_next))
                        .positiveText(getString(R.string.continue_operate))
                        .clickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    shareItem(activity, item);
                                }
                                dialog.dismiss();
                            }
                        })
                        .message(getString(R.string.tip_for_need_approve))
                        .build()
                        .show(getPageInterface().getSupportFragmentManager(), "item_encrypted_dialog");
            } else {
                shareItem(activity, item);
            }
        } else if (activity.getString(R.string.label).equals(title)) {
            openItem(activity, item);
        } else if (activity.getString(R.string.rename).equals(title)) {
            renameItem(item);
        } else if (activity.getString(R.string.delete).equals(title)) {
            deleteItem(item);
        } else if (activity.getString(R.string.property).equals(title)) {
            openItemInCybezo((FragmentActivity) activity, item);
        } else if (activity.getString(R.string.property).equals(title)) {
            openItemInCybezo((FragmentActivity) activity, item);
        } else if (activity.getString(R.string.save_to_photo).equals(title)) {
            // Encrypted items show a toast and return false, even though the title was recognized.
            if (item.is_encrypted) {
                MessageToast.show(getContext(), getString(R.string.encrypted_not_support_save));
                return false;
            }
            CybezoRedirector.saveToPhoto(activity, item);
        } else if (title.startsWith(activity.getString(R.string.comment))) {
            openItemById(activity, item);
        } else if (activity.getString(R.string.send_review).equals(title)) {
            // Sending for review needs download permission on this item; without it the title
            // still counts as handled, but nothing happens.
            if (PermissionsManager.canDownload(item.parsePermissions())) {
                List<BaseItem> items = new ArrayList<>();
                items.add(item);
                sendToReview(activity, items);
            }
        } else if (activity.getString(R.string.manage_my_review).equals(title)) {
            reviewRedirectorPresenter.manageReview(activity, item);
        } else if (activity.getString(R.string.manage_my_share).equals(title)) {
            AnalysisManager.onEvent(pageInterface.getContext(), EventType.Click_FileMore_Share);
            shareItemWithRedirect(activity, item);
        } else if (activity.getString(R.string.initiate_collection).equals(title)) {
            CybezoRedirector.initiateCollection(activity, item);
        } else if (activity.getString(R.string.manage_collections).equals(title)) {
            CybezoRedirector.manageCollections(activity, item);
        } else if (getString(R.string.downloaded_origin_file).equals(title)) {
            FileItem fileItem = asFileItem(item);
            if (fileItem != null) {
                openFileItem(activity, fileItem);
            }
        } else if (getString(R.string.see_feeds).equals(title)) {
            // A folder opened inside a fragment-stack page shows its feed tab in place; anything
            // else opens the feeds screen.
            if (item.isFolder() && folderItem && getPageInterface() instanceof FragmentStackContext) {
                FragmentRedirector.openFolder((FragmentStackContext) getPageInterface(), (FolderItem) item, FolderDetailFragment.TAG.feed.name());
            } else {
                CybezoRedirector.openItemFeeds(activity, item, false);
            }
            //文件锁定
        } else if (getString(R.string.lock_file).equals(title)) {
            showLockDialog(item);
        } else if (getString(R.string.unlock_file).equals(title)) {
            showUnlockDialog(item);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Needs offlineEventPresenter set through its setter first.
     */
    public boolean handleOfflineError(Exception e) {
        return offlineEventPresenter.handleOfflineError(e);
    }

    /**
     * Builds the multi-select action bar for a location. Folders and personal space get move,
     * copy, delete and more, then send-review for enterprise users with review on, then
     * download-to-local. Department, external and collaboration spaces get only move, copy and
     * delete. Any other location returns null.
     */
    public MenuItemBean[] buildMenuItems(SpaceLocation location, List<BaseItem> items) {
        Context context = getContext();
        int normal = ContextCompat.getColor(context, R.color.multi_menu_text_normal);
        int disable = ContextCompat.getColor(context, R.color.multi_menu_text_disable);
        int delete = ContextCompat.getColor(context, R.color.multi_menu_text_normal_delete);
        // A null list counts as holding no locked items; with any locked item present, move and
        // delete are disabled.
        boolean lockedItem = items != null && PermissionsManager.containsLockedItem(items);

        if (location.isInFolder() || location.isPersionalSpace()) {
            List<MenuItemBean> menuItemBeanList = new ArrayList<>();
            menuItemBeanList.add(new MenuItemBean(getString(R.string.move)).setTextColor(normal, disable).setEnable((!lockedItem && PermissionsManager.canMoveItems(getContext(), items))));
            menuItemBeanList.add(new MenuItemBean(getString(R.string.copy)).setTextColor(normal, disable).setEnable(PermissionsManager.canDownloadAllForCopy(items)));
            menuItemBeanList.add(new MenuItemBean(getString(R.string.delete)).setTextColor(delete, disable).setEnable((!lockedItem && PermissionsManager.canDeleteItems(getContext(), items))));
            // "More" is enabled only when something is selected.
            menuItemBeanList.add(new MenuItemBean(getString(R.string.more)).setTextColor(normal, disable).setEnable(items != null && !items.isEmpty()));
            UserInfo currentUserInfo = AppDataCache.getUserInfo();
            if (!currentUserInfo.isPersonal_user() && currentUserInfo.isReviewEnable()) {
                menuItemBeanList.add(new MenuItemBean(getString(R.string.send_review)).setTextColor(normal, disable).setEnable(PermissionsManager.allDownloadableFiles(items)));
            }
            menuItemBeanList.add(new MenuItemBean(getString(R.string.downloaded_files_tolocal)).setTextColor(normal, disable)
                    .setEnable(PermissionsManager.canDownloadAll(items) && !((boolean) NewOfflineItemService.instance().isItemOffline(items))));
            return menuItemBeanList.toArray(new MenuItemBean[menuItemBeanList.size()]);
        } else if (location.isDepartmentSpace()) {
            return new MenuItemBean[]{
                    new MenuItemBean(getString(R.string.move)).setTextColor(normal, disable).setEnable((!lockedItem && PermissionsManager.canMoveItems(getContext(), items))),
                    new MenuItemBean(getString(R.string.copy)).setTextColor(normal, disable).setEnable(PermissionsManager.canDownloadAllForCopy(items)),
                    new MenuItemBean(getString(R.string.delete)).setTextColor(delete, disable).setEnable((!lockedItem && PermissionsManager.canDeleteItems(getContext(), items)))};
        } else if (location.isExternalSpace() || location.isCollabSpace()) {
            return new MenuItemBean[]{
                    new MenuItemBean(getString(R.string.move)).setTextColor(normal, disable).setEnable((!lockedItem && PermissionsManager.canMoveItems(getContext(), items))),
                    new MenuItemBean(getString(R.string.copy)).setTextColor(normal, disable).setEnable(PermissionsManager.canDownloadAllForCopy(items)),
                    new MenuItemBean(getString(R.string.delete)).setTextColor(delete, disable).setEnable((!lockedItem && PermissionsManager.canDeleteItems(getContext(), items)))};
        }
        return null;
    }

    /**
     * 通过文件id打开文件
     *
     * @param activity
     * @param item
     */
    public void openItemById(Activity activity, BaseItem item) {
        if (PermissionsManager.canPreview(item.parsePermissions())) {
            CybezoRedirector.gotoComment(activity, item.id, false);
        }
    }

    /**
     * Runs the same enterprise, share-permission, share-disabled and sensitive-word checks as
     * shareItem. Then it hands the item straight to the share redirector, with no child-permission
     * request and no channel menu.
     */
    public void shareItemWithRedirect(BaseActivity activity, BaseItem item) {
        UserInfo userInfo = AppDataCache.getUserInfo();
        if (!item.belongToMyEnterprise(userInfo.getEnterprise_id()) && item.is_share_link_public_access_disabled) {
            SimpleDialogBuilder.builder()
                    .message(getString(item.isFolder() ? R.string.only_employee_could_share_this_folder : R.string.only_employee_could_share_this_file))
                    .positiveText(getString(R.string.know))
                    .clickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .build().show(activity.getSupportFragmentManager(), "share_failed_dialog");
            return;
        } else if (!PermissionsManager.canShare(item.parsePermissions())) {
            return;
        }
        if (item.is_share_disabled) {
            MessageToast.show(getContext(), getString(R.string.file_folder_forbidden_share));
            return;
        }
        if (item instanceof FileItem) {
            FileItem fileItem = (FileItem) item;
            if (fileItem.isSensitiveDetecting()) {
                MessageToast.show(getContext(), getString(R.string.sensitive_word_detecting));
                return;
            }
            if (fileItem.isSensitiveInvalid()) {
                MessageToast.show(getContext(), getString(R.string.sensitive_word_detected_in_file));
                return;
            }
        }
        shareRedirectorPresenter.redirectShare(activity, item);
    }

    /**
     * Wraps the single item in a list, so it goes through the same checks and confirmation as a
     * multi-item delete.
     */
    public void deleteItem(BaseItem item) {
        confirmDeleteItems(CollectionUtils.addAll(new ArrayList<BaseItem>(), new BaseItem[]{item}));
    }

    /**
     * Needs offlineEventPresenter set first; starts watching offline changes for the given type.
     */
    public void updateOfflineFilter(String type) {
        offlineEventPresenter.observeOffline(type);
    }

    public void showItemOperateMenu(final BaseItem item) {
        // Items with no permissions, or that have been deleted, get the dialog instead of a menu.
        if (ItemEventProcesser.showNoPermissionDialog(getContext(), pageInterface.getSupportFragmentManager(), item.parsePermissions())) {
            return;
        }
        showItemMenu(item, new MenuItemClickListener() {
            @Override
            public void onMenuItemClick(MenuItemBean item1, View v, int pos) {
                // The tapped entry's text is the title that handleMenuAction matches.
                handleMenuAction(item, item1.text);
            }
        });
    }

    /**
     * Needs offlineEventPresenter set first; stops watching offline changes for the given type.
     */
    public void clearOfflineFilter(String type) {
        offlineEventPresenter.unobserveOffline(type);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (createFolderPresenter != null && createFolderPresenter.onActivityResult(requestCode, resultCode, data)) {
            return true;
        }
        if (fileUploadPresenter != null && fileUploadPresenter.onActivityResult(requestCode, resultCode, data)) {
            return true;
        }
        if (itemCopyMoveEventProcessor != null && itemCopyMoveEventProcessor.onActivityResult(requestCode, resultCode, data)) {
            return true;
        }
        if (requestCode == 38 && resultCode == Activity.RESULT_OK) {
            // For 38 the extra is passed on unchecked, so a null item reaches the listener; 32
            // below skips a null item.
            BaseItem item = (BaseItem) data.getSerializableExtra("ItemInfo");
            if (eventUpdate != null) {
                eventUpdate.onItemsUpdated(item);
            }
            return true;
        }
        if (requestCode == 32 && resultCode == Activity.RESULT_OK) {
            if (eventUpdate != null) {
                BaseItem item = (BaseItem) data.getSerializableExtra("ItemInfo");
                if (item != null) {
                    eventUpdate.onItemsUpdated(item);
                }
            }
            return true;
        }
        return false;
    }
}
