/*
 * Shows the details of a received share link and lets the user open the shared item, save it, view
 * it at its source, or open its owner's contact details. onCreate reads the link's unique name
 * from the intent, asks ShareInfoPresenter for the share info with an empty password, and shows
 * loading. The presenter answers through loadShareInfo, which either binds the share to
 * ReceiverShareInfoViewHolder or passes the error to handleError. Expected share-link errors
 * switch the screen to a password prompt, a wrong-password prompt, a deleted-link notice or a
 * plain display; any other error backs out. The click listeners set or clear the share-link
 * request headers through NetUtils before opening or saving the item, and onResume and onDestroy
 * clear them again.
 */
package com.cybezo.process.share;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

import com.cybezo.CybezoRedirector;
import com.cybezo.MainActivity;
import com.cybezo.api.FileFolderApi;
import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.anim.CybezoAnimationUtils;
import com.cybezo.base.dialog.LoadingBuilder;
import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.base.dialog.toast.ToastType;
import com.cybezo.base.framework.exception.ExpectedExceptionHandler;
import com.cybezo.copymove.ItemCopyMoveEventProcessor;
import com.cybezo.ext.AppDebug;
import com.cybezo.ext.framework.AppStateManager;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.message.Message;
import com.cybezo.model.process.ProcessActor;
import com.cybezo.model.process.ShareProcess;
import com.cybezo.model.user.UserInfo;
import com.cybezo.net.NetUtils;
import com.cybezo.net.NetworkException;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.process.share.presenter.ShareInfoPresenter;
import com.cybezo.process.share.view.IShareInfoView;
import com.cybezo.process.share.view.ReceiverShareInfoViewHolder;
import com.cybezo.workbench.message.BaseMessageDetailActivity;
import com.cybezo.zjut.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;

import java.util.List;

public class ReceiverShareInfoActivity extends BaseMessageDetailActivity implements IShareInfoView {
    /**
     * Message passed in the intent under "message". It may be null, and getMessage hands it to the
     * base class.
     */
    private Message message;
    ReceiverShareInfoViewHolder viewHolder;
    /**
     * Link identifier sent with each presenter request. It comes from the "unique_name" extra, or
     * from the message content when that extra is empty.
     */
    String uniqueName;
    ShareInfoPresenter presenter2;
    /**
     * Last share process handed to loadShareInfo. It is kept even when an error came with it, and
     * the click listeners read share_link from it.
     */
    ShareProcess shareProcess;

    // Lets the click listeners of this screen reach the private access update.
    static void setShareLinkAccess(ReceiverShareInfoActivity activity, boolean isFrom) {
        activity.updateShareLinkAccess(isFrom);
    }

    // Registers the share link credentials for network requests, or clears them.
    private void updateShareLinkAccess(boolean isFrom) {
        // With no share process or link loaded, both cases return early, so headers are neither
        // set nor removed here.
        if (this.shareProcess == null || this.shareProcess.share_link == null) {
            return;
        }
        if (isFrom) {
            // The link's unique name and verification code are attached to later network requests,
            // so the item opened or saved next is reached through the link.
            NetUtils.setShareLinkHeaders(this.shareProcess.share_link.unique_name, this.shareProcess.share_link.share_link_verification_code);
        } else {
            NetUtils.removeShareLinkHeaders();
        }
    }

    @Override
    public String getPageName() {
        return ReceiverShareInfoActivity.class.getSimpleName();
    }

    @Override
    public void onShareProcessLoaded(ShareProcess shareProcess) {
    }

    @Override
    public void loadShareInfo(ShareProcess shareProcess, boolean needPassword, boolean saveOut, NetworkException e) {
        // The presenter may answer after the screen is gone. Then the result, error included, is
        // dropped.
        if (!AppStateManager.isActivityAlive(this)) {
            return;
        }
        // Stored before e is checked so that handleError can bind whatever share info came with
        // the error, as in the deleted-link case.
        this.shareProcess = shareProcess;
        if (e == null) {
            this.shareProcess = shareProcess;
            this.viewHolder.bindShareInfo(shareProcess);
            this.viewHolder.bindItemInfo(this.shareProcess);
            // The presenter's needPassword and saveOut flags set the password field and the
            // save-out option on the view.
            this.viewHolder.setNeedPassword(needPassword);
            this.viewHolder.setSaveOutEnabled(saveOut);
            this.viewHolder.hideLoading();
            return;
        }
        handleError(e);
    }

    @Override
    public void onActorsLoaded(List<ProcessActor> chips, List<ProcessActor> choices) {
    }

    @Override
    public boolean handleError(Throwable t) {
        // Expected share-link errors are shown in place on this screen. Any other error goes to
        // the base handler together with BackOnErrorRunnable, which backs out of the
        // screen.
        NetworkException.NetExcep netExcep = ExpectedExceptionHandler.getNetExcep(t);
        // runOnUiThread makes the view changes happen on the main thread, whichever thread
        // reported the error; it runs at once if already on it.
        if (NetworkException.NetExcep.share_link_password_required.equals(netExcep)) {
            runOnUiThread(new ShowPasswordPromptRunnable(this));
            return true;
        }
        if (NetworkException.NetExcep.share_link_invalid_password.equals(netExcep)) {
            runOnUiThread(new ShowWrongPasswordRunnable(this));
            return true;
        }
        // The deleted-link notice is shown over the share info kept from the last load, which may
        // be null.
        if (NetworkException.NetExcep.share_link_not_found_or_deleted.equals(netExcep)) {
            this.viewHolder.hideLoading();
            this.viewHolder.bindShareInfo(this.shareProcess);
            this.viewHolder.showLinkDeleted();
            return true;
        }
        // The item is reachable without the share, so the screen is shown as a normal load, but
        // only while the activity is still alive.
        if (NetworkException.NetExcep.item_is_accessable_without_shared.equals(netExcep)) {
            if (AppStateManager.isActivityAlive(this)) {
                this.viewHolder.hideLoading();
                this.viewHolder.bindShareInfo(this.shareProcess);
                this.viewHolder.bindItemInfo(this.shareProcess);
            }
            return true;
        }
        // Every branch returns true, so callers always see the error as handled.
        super.handleException(t, new BackOnErrorRunnable(this));
        return true;
    }

    @Override
    public boolean initActionBar() {
        ActionLayoutManager.Params.Builder builder = ActionLayoutManager.Params.newBuilder();
        // The back arrow goes through BackClickListener to onBackPressed.
        builder.setTitle(getString(R.string.share_details)).setBackVisible(true).setOnBackClickListener(new BackClickListener(this));
        getActionLayoutManager().setParams(builder.build());
        return true;
    }

    @Override
    public void finish() {
        // If no MainActivity is in the stack, the main screen is started before closing, so
        // leaving this screen lands there.
        if (!AppStateManager.hasActivity(MainActivity.class)) {
            CybezoRedirector.toMain((Context) this, null);
        }
        super.finish();
        // The exit animation is applied after super.finish so that it replaces the default
        // transition.
        CybezoAnimationUtils.overrideExitAnimation(this);
    }

    @Override
    protected Message getMessage() {
        return this.message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receiver_share_info);
        try {
            // Any failure while reading the extras is logged and finishes the activity. onCreate
            // still goes on to build the view and send the request.
            this.message = (Message) getIntent().getSerializableExtra("message");
            this.uniqueName = getIntent().getStringExtra("unique_name");
            // An explicit unique_name extra wins; the message content is used only when the extra
            // is null or empty.
            if (TextUtils.isEmpty(this.uniqueName) && this.message != null) {
                this.uniqueName = this.message.getMessageContent(Message.ShareItemBundle.class).unique_name;
            }
        } catch (Exception e) {
            AppDebug.logError(getPageName(), "onCreate--occur--error", e);
            finish();
        }
        this.viewHolder = new ReceiverShareInfoViewHolder(this, findViewById(R.id.root));
        this.viewHolder.initView();
        this.viewHolder.setOnConfirmPasswordClickListener(new ConfirmPasswordClickListener(this));
        this.viewHolder.setOnOpenClickListener(new OpenClickListener(this));
        this.viewHolder.setOnSaveClickListener(new SaveClickListener(this));
        this.viewHolder.setOnViewSourceClickListener(new ViewSourceClickListener(this));
        this.viewHolder.setOnOwnerClickListener(new OwnerClickListener(this));
        this.presenter2 = new ShareInfoPresenter(this, this);
        // The first request uses an empty password. If the link needs one, handleError shows the
        // prompt, and ConfirmPasswordClickListener asks again with the typed value.
        this.presenter2.requestShareInfo(this.uniqueName, "");
        // Loading is shown after the request is started; loadShareInfo or the error handlers hide
        // it.
        this.viewHolder.showLoading();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the screen removes any share-link headers it set.
        updateShareLinkAccess(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from a previewed file or an opened folder clears the headers, so they only
        // last while the opened item is in front.
        updateShareLinkAccess(false);
    }

    /**
     * Re-requests the share info with the password typed into the prompt.
     */
    private static class ConfirmPasswordClickListener implements View.OnClickListener {
        final ReceiverShareInfoActivity activity;

        ConfirmPasswordClickListener(ReceiverShareInfoActivity receiverShareInfoActivity) {
            this.activity = receiverShareInfoActivity;
        }

        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            String pswValue = this.activity.viewHolder.getPassword();
            // With an empty field, only an error toast is shown and no request is sent.
            if (!TextUtils.isEmpty(pswValue)) {
                SystemHelper.hideSoftInput(v);
                this.activity.viewHolder.showLoading();
                // Same unique name, now with the typed password. A wrong one comes back through
                // handleError as share_link_invalid_password.
                this.activity.presenter2.requestShareInfo(this.activity.uniqueName, pswValue);
                return;
            }
            this.activity.showToast(this.activity.getString(R.string.please_enter_psw), ToastType.error);
        }
    }

    private static class OpenClickListener implements View.OnClickListener {
        final ReceiverShareInfoActivity activity;

        OpenClickListener(ReceiverShareInfoActivity receiverShareInfoActivity) {
            this.activity = receiverShareInfoActivity;
        }

        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            // Opens the shared item through the link. Nothing happens when the link or its item is
            // missing.
            DataTypes.SharedLink sharedLink = this.activity.shareProcess.share_link;
            if (sharedLink != null && sharedLink.item != null) {
                // Headers are set only when the link has a verification code. Without one, any
                // earlier headers are cleared so the item is reached without them.
                if (TextUtils.isEmpty(sharedLink.share_link_verification_code)) {
                    ReceiverShareInfoActivity.setShareLinkAccess(this.activity, false);
                } else {
                    ReceiverShareInfoActivity.setShareLinkAccess(this.activity, true);
                }
                // Files open in the previewer from the item in the link; folders open as a space
                // location.
                if (!sharedLink.item.isFolder()) {
                    CybezoRedirector.previewFile(this.activity, (FileItem) sharedLink.item, false, null, null);
                } else {
                    CybezoRedirector.openSpaceLocation(this.activity.getActivityContext(), new SpaceLocation((FolderItem) sharedLink.item), "");
                }
            }
        }
    }

    private static class SaveClickListener implements View.OnClickListener {
        final ReceiverShareInfoActivity activity;

        SaveClickListener(ReceiverShareInfoActivity receiverShareInfoActivity) {
            this.activity = receiverShareInfoActivity;
        }

        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            // Same header rule as opening: headers are set only when a verification code is
            // present. Then the item is handed to the copy-move processor for saving.
            ReceiverShareInfoActivity.setShareLinkAccess(this.activity, !TextUtils.isEmpty(this.activity.shareProcess.share_link.share_link_verification_code));
            BaseItem select = this.activity.shareProcess.share_link.item;
            ItemCopyMoveEventProcessor.saveItem(this.activity, select);
        }
    }

    /**
     * Opens the item at its source rather than through the link.
     */
    private static class ViewSourceClickListener implements View.OnClickListener {
        final ReceiverShareInfoActivity activity;

        ViewSourceClickListener(ReceiverShareInfoActivity receiverShareInfoActivity) {
            this.activity = receiverShareInfoActivity;
        }

        @Override
        @Instrumented
        public void onClick(View view) {
            VdsAgent.onClick(this, view);
            // Headers are cleared first, so the source is reached without the link's credentials.
            ReceiverShareInfoActivity.setShareLinkAccess(this.activity, false);
            DataTypes.SharedLink sharedLink = this.activity.shareProcess.share_link;
            if (sharedLink != null && sharedLink.item != null) {
                if (!sharedLink.item.isFolder()) {
                    // For a file, fresh file info is fetched by id while a loading dialog tagged
                    // "loading_for_info" is shown.
                    LoadingBuilder builder = LoadingBuilder.builder().message(this.activity.getString(R.string.please_wait_with_ending)).build();
                    FragmentManager supportFragmentManager = this.activity.getSupportFragmentManager();
                    builder.show(supportFragmentManager, "loading_for_info");
                    // Analytics instrumentation for the dialog show, using the same tag that
                    // DismissLoadingAction dismisses later.
                    if (VdsAgent.isRightClass("com/cybezo/base/dialog/LoadingBuilder", "show",
                            "(Landroid/support/v4/app/FragmentManager;Ljava/lang/String;)V",
                            "android/support/v4/app/DialogFragment")) {
                        VdsAgent.showDialogFragment((DialogFragment) (Object) builder, supportFragmentManager,
                                "loading_for_info");
                    }
                    // Results arrive on the main thread. DismissLoadingAction dismisses the
                    // dialog, and PreviewFetchedFileObserver opens the file or routes the error.
                    NetEngine.request(FileFolderApi.getFileInfo(sharedLink.item.id)).toObservable().observeOn(AndroidSchedulers.mainThread())
                            .doFinally(new DismissLoadingAction(this)).subscribe(new PreviewFetchedFileObserver(this));
                } else {
                    // For a folder, no request is made. A new FolderItem carries only the id and
                    // name from the link's item.
                    FolderItem select = new FolderItem();
                    select.id = sharedLink.item.id;
                    select.name = sharedLink.item.name;
                    CybezoRedirector.openSpaceLocation(this.activity.getContext(), new SpaceLocation(select), "");
                }
            }
        }

        /**
         * Receives the result of the file-info request and previews the fetched file.
         */
        private static class PreviewFetchedFileObserver implements Observer<Object> {
            final ViewSourceClickListener clickListener;

            PreviewFetchedFileObserver(ViewSourceClickListener viewSourceClickListener) {
                this.clickListener = viewSourceClickListener;
            }

            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
                // Only network errors go to the screen's error handling. Any other throwable is shown
                // to the user here.
                if (e instanceof NetworkException) {
                    // Routed to handleError, so share-link errors change the screen and other
                    // network errors back out of it.
                    this.clickListener.activity.handleError((NetworkException) e);
                } else {
                    MessageToast.show(this.clickListener.activity, R.string.operation_failed);
                }
            }

            @Override
            public void onNext(Object o2) {
                // The getFileInfo response is cast to FileItem and previewed as a file, not as the
                // link's copy.
                openFile((FileItem) o2);
            }

            public void openFile(FileItem fileItem) {
                CybezoRedirector.previewFile(this.clickListener.activity, fileItem, false, null, null);
            }
        }

        /**
         * Runs from doFinally, so the loading dialog is dismissed after success, error or disposal
         * alike.
         */
        private static class DismissLoadingAction implements Action {
            final ViewSourceClickListener clickListener;

            DismissLoadingAction(ViewSourceClickListener viewSourceClickListener) {
                this.clickListener = viewSourceClickListener;
            }

            @Override
            public void run() {
                // The tag must match the one used when the dialog was shown, or the dialog stays
                // on screen.
                LoadingBuilder.dismiss(this.clickListener.activity.getSupportFragmentManager(), "loading_for_info");
            }
        }
    }

    /**
     * Opens the owner's contact details only for colleagues of the current user.
     */
    private static class OwnerClickListener implements View.OnClickListener {
        final ReceiverShareInfoActivity activity;

        OwnerClickListener(ReceiverShareInfoActivity receiverShareInfoActivity) {
            this.activity = receiverShareInfoActivity;
        }

        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            UserInfo user = AppDataCache.getUserInfo();
            // Both checks must pass. For example, an owner and user both in enterprise 12 open the
            // contact; an owner with enterprise id 0 never does, even if the user's id is also 0.
            if (this.activity.shareProcess.share_link.owner.getEnterprise_id() > 0 && this.activity.shareProcess.share_link.owner.getEnterprise_id() == user.getEnterprise_id()) {
                CybezoRedirector.openContactDetail(this.activity, this.activity.shareProcess.share_link.owner);
            }
        }
    }

    private static class ShowPasswordPromptRunnable implements Runnable {
        final ReceiverShareInfoActivity activity;

        ShowPasswordPromptRunnable(ReceiverShareInfoActivity receiverShareInfoActivity) {
            this.activity = receiverShareInfoActivity;
        }

        @Override
        public void run() {
            // The link asks for its password: the prompt replaces the loading state.
            this.activity.viewHolder.hideLoading();
            this.activity.viewHolder.showPasswordInput(false);
        }
    }

    private static class ShowWrongPasswordRunnable implements Runnable {
        final ReceiverShareInfoActivity activity;

        ShowWrongPasswordRunnable(ReceiverShareInfoActivity receiverShareInfoActivity) {
            this.activity = receiverShareInfoActivity;
        }

        @Override
        public void run() {
            // The password given was wrong: the prompt stays, saying so.
            this.activity.viewHolder.hideLoading();
            this.activity.viewHolder.showPasswordInput(true);
        }
    }

    /**
     * Given to the base handleException for unexpected errors, so the screen is left through
     * onBackPressed.
     */
    private static class BackOnErrorRunnable implements Runnable {
        final ReceiverShareInfoActivity activity;

        BackOnErrorRunnable(ReceiverShareInfoActivity receiverShareInfoActivity) {
            this.activity = receiverShareInfoActivity;
        }

        @Override
        public void run() {
            this.activity.getActivityContext().onBackPressed();
        }
    }

    /**
     * Back arrow in the action bar, bound in initActionBar.
     */
    private static class BackClickListener implements View.OnClickListener {
        final ReceiverShareInfoActivity activity;

        BackClickListener(ReceiverShareInfoActivity receiverShareInfoActivity) {
            this.activity = receiverShareInfoActivity;
        }

        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            // Goes through the normal back handling, which ends in finish and its main-screen
            // check.
            this.activity.onBackPressed();
        }
    }
}
