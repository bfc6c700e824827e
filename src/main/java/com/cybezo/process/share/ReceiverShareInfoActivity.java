package com.cybezo.process.share;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.cybezo.CybezoRedirector;
import com.cybezo.MainActivity;
import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.anim.CybezoAnimationUtils;
import com.cybezo.base.framework.exception.ExpectedExceptionHandler;
import com.cybezo.ext.AppDebug;
import com.cybezo.ext.framework.AppStateManager;
import com.cybezo.model.message.Message;
import com.cybezo.model.process.ProcessActor;
import com.cybezo.model.process.ShareProcess;
import com.cybezo.net.NetUtils;
import com.cybezo.net.NetworkException;
import com.cybezo.process.share.presenter.ShareInfoPresenter;
import com.cybezo.process.share.view.IShareInfoView;
import com.cybezo.process.share.view.ReceiverShareInfoViewHolder;
import com.cybezo.workbench.message.BaseMessageDetailActivity;
import com.cybezo.zjut.R;

import java.util.List;

/**
 * Detail screen for a share link received in a message. It loads the link info through the
 * presenter, asks for a password when the server requires one, and offers open, save, view-source
 * and owner actions.
 */
public class ReceiverShareInfoActivity extends BaseMessageDetailActivity implements IShareInfoView {
    private Message message;
    ReceiverShareInfoViewHolder viewHolder;
    String uniqueName;
    ShareInfoPresenter presenter2;
    ShareProcess shareProcess;

    // Lets the click listeners of this screen reach the private access update.
    static void setShareLinkAccess(ReceiverShareInfoActivity activity, boolean isFrom) {
        activity.updateShareLinkAccess(isFrom);
    }

    // Registers the share link credentials for network requests, or clears them.
    private void updateShareLinkAccess(boolean isFrom) {
        // Nothing is registered or cleared until a share link has been loaded. This includes
        // onResume before the first response arrives.
        if (this.shareProcess == null || this.shareProcess.share_link == null) {
            return;
        }
        if (isFrom) {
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
        // The response can arrive after the screen has closed, and binding views then would touch
        // a dead activity.
        if (!AppStateManager.isActivityAlive(this)) {
            return;
        }
        // This is stored before the error check so the error branches in handleError can bind
        // whatever share info came back.
        this.shareProcess = shareProcess;
        if (e == null) {
            this.shareProcess = shareProcess;
            this.viewHolder.bindShareInfo(shareProcess);
            this.viewHolder.bindItemInfo(this.shareProcess);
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
        // the base handler together with ReceiverShareInfoActivity$8, which backs out of the
        // screen.
        NetworkException.NetExcep netExcep = ExpectedExceptionHandler.getNetExcep(t);
        // Both password cases are posted to the UI thread.
        if (NetworkException.NetExcep.share_link_password_required.equals(netExcep)) {
            runOnUiThread(new ReceiverShareInfoActivity$6(this));
            return true;
        }
        if (NetworkException.NetExcep.share_link_invalid_password.equals(netExcep)) {
            runOnUiThread(new ReceiverShareInfoActivity$7(this));
            return true;
        }
        if (NetworkException.NetExcep.share_link_not_found_or_deleted.equals(netExcep)) {
            this.viewHolder.hideLoading();
            this.viewHolder.bindShareInfo(this.shareProcess);
            this.viewHolder.showLinkDeleted();
            return true;
        }
        // The item is reachable without the link, so normal share and item info is shown instead
        // of an error.
        if (NetworkException.NetExcep.item_is_accessable_without_shared.equals(netExcep)) {
            if (AppStateManager.isActivityAlive(this)) {
                this.viewHolder.hideLoading();
                this.viewHolder.bindShareInfo(this.shareProcess);
                this.viewHolder.bindItemInfo(this.shareProcess);
            }
            return true;
        }
        super.handleException(t, new ReceiverShareInfoActivity$8(this));
        // Every error counts as handled, including ones passed to the base handler.
        return true;
    }

    @Override
    public boolean initActionBar() {
        ActionLayoutManager.Params.Builder builder = ActionLayoutManager.Params.newBuilder();
        builder.setTitle(getString(R.string.share_details)).setBackVisible(true).setOnBackClickListener(new ReceiverShareInfoActivity$9(this));
        getActionLayoutManager().setParams(builder.build());
        return true;
    }

    @Override
    public void finish() {
        // If no MainActivity exists, it is started first so that leaving this screen does not
        // leave the user outside the app.
        if (!AppStateManager.hasActivity(MainActivity.class)) {
            CybezoRedirector.toMain((Context) this, null);
        }
        super.finish();
        // This must come after super.finish() to replace the default exit animation.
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
            // A bad extra lands in the catch. finish() only schedules closing, so the view setup
            // below still runs.
            this.message = (Message) getIntent().getSerializableExtra("message");
            this.uniqueName = getIntent().getStringExtra("unique_name");
            // The unique_name extra wins, and the message content is only the fallback.
            if (TextUtils.isEmpty(this.uniqueName) && this.message != null) {
                this.uniqueName = this.message.getMessageContent(Message.ShareItemBundle.class).unique_name;
            }
        } catch (Exception e) {
            AppDebug.logError(getPageName(), "onCreate--occur--error", e);
            finish();
        }
        this.viewHolder = new ReceiverShareInfoViewHolder(this, findViewById(R.id.root));
        this.viewHolder.initView();
        this.viewHolder.setOnConfirmPasswordClickListener(new ReceiverShareInfoActivity$1(this));
        this.viewHolder.setOnOpenClickListener(new ReceiverShareInfoActivity$2(this));
        this.viewHolder.setOnSaveClickListener(new ReceiverShareInfoActivity$3(this));
        this.viewHolder.setOnViewSourceClickListener(new ReceiverShareInfoActivity$4(this));
        this.viewHolder.setOnOwnerClickListener(new ReceiverShareInfoActivity$5(this));
        this.presenter2 = new ShareInfoPresenter(this, this);
        // The first request sends an empty password. If the link needs one, handleError shows the
        // prompt.
        this.presenter2.requestShareInfo(this.uniqueName, "");
        this.viewHolder.showLoading();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        updateShareLinkAccess(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from a preview or save started with link credentials drops them, so later
        // requests no longer carry the link auth.
        updateShareLinkAccess(false);
    }
}
