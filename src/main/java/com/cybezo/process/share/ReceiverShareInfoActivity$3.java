package com.cybezo.process.share;

import android.text.TextUtils;
import android.view.View;

import com.cybezo.copymove.ItemCopyMoveEventProcessor;
import com.cybezo.model.item.BaseItem;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class ReceiverShareInfoActivity$3 implements View.OnClickListener {
    final ReceiverShareInfoActivity activity;

    ReceiverShareInfoActivity$3(ReceiverShareInfoActivity receiverShareInfoActivity) {
        this.activity = receiverShareInfoActivity;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // The link auth is set before saving only if a verification code exists, so the copy
        // request reaches the shared item through the link.
        ReceiverShareInfoActivity.setShareLinkAccess(this.activity, !TextUtils.isEmpty(this.activity.shareProcess.share_link.share_link_verification_code));
        BaseItem select = this.activity.shareProcess.share_link.item;
        ItemCopyMoveEventProcessor.saveItem(this.activity, select);
    }
}
