package com.cybezo.contacts.addcontact;

import android.view.View;

import com.cybezo.contacts.addcontact.presenter.EditMemberPresenter;
import com.cybezo.zjut.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * Opens the read-only view of the current selection from the bottom bar.
 */
class ReviewAtSelectActivity$2 implements View.OnClickListener {
   final ReviewAtSelectActivity activity;

   ReviewAtSelectActivity$2(final ReviewAtSelectActivity activity) {
      this.activity = activity;
   }

   @Override
   @Instrumented
   public void onClick(View view) {
      VdsAgent.onClick(this, view);
      // Passes the select manager's current selection, with empty_reviewer as the message
      // argument.
      EditMemberPresenter.showSelectedMembers(this.activity, this.activity.getSelectManager().getSelectedItems(true), this.activity.getString(R.string.empty_reviewer));
   }
}
