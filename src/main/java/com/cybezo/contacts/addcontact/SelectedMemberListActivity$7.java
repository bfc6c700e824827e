package com.cybezo.contacts.addcontact;

import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * Close: leaves the list; members deleted before stay deleted.
 */
class SelectedMemberListActivity$7 implements View.OnClickListener {
   final SelectedMemberListActivity activity;

   SelectedMemberListActivity$7(final SelectedMemberListActivity activity) {
      this.activity = activity;
   }

   @Override
   @Instrumented
   public void onClick(View view) {
      VdsAgent.onClick(this, view);
      this.activity.finish();
   }
}
