package com.cybezo.process.share;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.cybezo.CybezoRedirector;
import com.cybezo.api.FileFolderApi;
import com.cybezo.base.dialog.LoadingBuilder;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.FolderItem;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.zjut.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * "View source" opens the item under the user's own access instead of through the share link.
 */
class ReceiverShareInfoActivity$4 implements View.OnClickListener {
    final ReceiverShareInfoActivity activity;

    ReceiverShareInfoActivity$4(ReceiverShareInfoActivity receiverShareInfoActivity) {
        this.activity = receiverShareInfoActivity;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // Link credentials are cleared first, so the fetch and the preview below use only the
        // user's own access.
        ReceiverShareInfoActivity.setShareLinkAccess(this.activity, false);
        DataTypes.SharedLink sharedLink = this.activity.shareProcess.share_link;
        if (sharedLink != null && sharedLink.item != null) {
            if (!sharedLink.item.isFolder()) {
                // For a file, current item info is fetched behind a wait dialog before previewing.
                // The tag "loading_for_info" must match the one used to dismiss it.
                LoadingBuilder builder = LoadingBuilder.builder().message(this.activity.getString(R.string.please_wait_with_ending)).build();
                FragmentManager supportFragmentManager = this.activity.getSupportFragmentManager();
                builder.show(supportFragmentManager, "loading_for_info");
                // Reports the shown dialog to the GrowingIO agent when the class check passes.
                if (VdsAgent.isRightClass("com/cybezo/base/dialog/LoadingBuilder", "show",
                        "(Landroid/support/v4/app/FragmentManager;Ljava/lang/String;)V",
                        "android/support/v4/app/DialogFragment")) {
                    VdsAgent.showDialogFragment((DialogFragment) (Object) builder, supportFragmentManager,
                            "loading_for_info");
                }
                // Results arrive on the main thread. ReceiverShareInfoActivity$4$2 dismisses the
                // dialog, and ReceiverShareInfoActivity$4$1 opens the file or routes the error.
                NetEngine.request(FileFolderApi.getFileInfo(sharedLink.item.id)).toObservable().observeOn(AndroidSchedulers.mainThread())
                        .doFinally(new ReceiverShareInfoActivity$4$2(this)).subscribe(new ReceiverShareInfoActivity$4$1(this));
            } else {
                // Folders need no fetch, because a bare FolderItem carrying only the id and name
                // is enough to open its space location.
                FolderItem select = new FolderItem();
                select.id = sharedLink.item.id;
                select.name = sharedLink.item.name;
                CybezoRedirector.openSpaceLocation(this.activity.getContext(), new SpaceLocation(select), "");
            }
        }
    }
}
