package com.cybezo.contacts.addcontact;

import android.view.View;

import com.cybezo.base.dialog.SimpleDialogBuilder;
import com.cybezo.zjut.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class SelectedMemberListActivity$6 implements View.OnClickListener {
   final SelectedMemberListActivity activity;

   SelectedMemberListActivity$6(final SelectedMemberListActivity activity) {
      this.activity = activity;
   }

   @Override
   @Instrumented
   public void onClick(View view) {
      VdsAgent.onClick(this, view);
      // Deleting waits for confirmation; the callback handles the user's choice. The tag
      // "sure_delete_selected" names this dialog.
      SimpleDialogBuilder.builder().message(this.activity.getString(R.string.confirm_delete_selected)).positiveText(this.activity.getString(R.string.delete)).negativeText(this.activity.getString(R.string.ask_next)).clickListener(new SelectedMemberListActivity$6$1(this)).build().show(this.activity.getSupportFragmentManager(), "sure_delete_selected");
   }
}
