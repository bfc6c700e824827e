package com.cybezo.contacts.addcontact;

import android.content.DialogInterface;
import android.content.Intent;

import com.cybezo.contacts.addcontact.presenter.EditMemberPresenter;

/**
 * Delete confirmed: the marked members leave the list, and the members left become the result.
 */
class SelectedMemberListActivity$6$1 implements DialogInterface.OnClickListener {
   final SelectedMemberListActivity$6 listener;

   SelectedMemberListActivity$6$1(final SelectedMemberListActivity$6 listener) {
      this.listener = listener;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      if (which != DialogInterface.BUTTON_POSITIVE) {
         return;
      }
      SelectedMemberListActivity activity = this.listener.activity;
      activity.selectedUsers.removeAll(activity.getSelectManager().getSelectedItems(true));
      activity.getSelectManager().setSelectedItems(null);
      activity.onUsersUpdated(activity.selectedUsers);
      Intent data = new Intent();
      data.putExtra(EditMemberPresenter.EXTRA_SELECTED_MEMBERS, activity.selectedUsers);
      activity.setResult(SelectedMemberListActivity.RESULT_OK, data);
   }
}
