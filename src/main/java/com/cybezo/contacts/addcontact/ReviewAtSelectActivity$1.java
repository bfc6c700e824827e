package com.cybezo.contacts.addcontact;

import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * Cancel: leaves the picker without a result.
 */
class ReviewAtSelectActivity$1 implements View.OnClickListener {
   final ReviewAtSelectActivity activity;

   ReviewAtSelectActivity$1(final ReviewAtSelectActivity activity) {
      this.activity = activity;
   }

   @Override
   @Instrumented
   public void onClick(View view) {
      VdsAgent.onClick(this, view);
      this.activity.finish();
   }
}
