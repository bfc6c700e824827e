package com.cybezo.process.share;

import android.view.View;

import com.cybezo.CybezoRedirector;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.user.UserInfo;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class ReceiverShareInfoActivity$5 implements View.OnClickListener {
    final ReceiverShareInfoActivity activity;

    ReceiverShareInfoActivity$5(ReceiverShareInfoActivity receiverShareInfoActivity) {
        this.activity = receiverShareInfoActivity;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        UserInfo user = AppDataCache.getUserInfo();
        // The owner's profile opens only when the owner has an enterprise id above 0 that equals
        // the current user's. For any other owner the click does nothing.
        if (this.activity.shareProcess.share_link.owner.getEnterprise_id() > 0 && this.activity.shareProcess.share_link.owner.getEnterprise_id() == user.getEnterprise_id()) {
            CybezoRedirector.openContactDetail(this.activity, this.activity.shareProcess.share_link.owner);
        }
    }
}
