package com.cybezo.process.share;

import android.text.TextUtils;
import android.view.View;

import com.cybezo.base.dialog.toast.ToastType;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.zjut.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class ReceiverShareInfoActivity$1 implements View.OnClickListener {
    final ReceiverShareInfoActivity activity;

    ReceiverShareInfoActivity$1(ReceiverShareInfoActivity receiverShareInfoActivity) {
        this.activity = receiverShareInfoActivity;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // An empty password is rejected locally with a toast. Otherwise the keyboard is hidden and
        // the share info is requested again with the password.
        String pswValue = this.activity.viewHolder.getPassword();
        if (!TextUtils.isEmpty(pswValue)) {
            SystemHelper.hideSoftInput(v);
            this.activity.viewHolder.showLoading();
            this.activity.presenter2.requestShareInfo(this.activity.uniqueName, pswValue);
            return;
        }
        this.activity.showToast(this.activity.getString(R.string.please_enter_psw), ToastType.error);
    }
}
