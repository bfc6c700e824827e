package com.cybezo.contacts.holder;

import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class ContactItemHolderV2$1 implements View.OnClickListener {
    final ContactItemHolderV2 holder;

    ContactItemHolderV2$1(ContactItemHolderV2 holder) {
        this.holder = holder;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);

        // isShown also requires every ancestor to be visible; a hidden box leaves the check
        // untouched.
        if (holder.checkBox.isShown()) {
            holder.setItemChecked(!holder.isCheckBoxChecked());
        }
    }
}
