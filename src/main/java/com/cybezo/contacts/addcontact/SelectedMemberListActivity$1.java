package com.cybezo.contacts.addcontact;

import com.cybezo.base.framework.select.SelectChangedListener;

/**
 * A member marked or unmarked: the delete button shows the new count.
 */
class SelectedMemberListActivity$1 implements SelectChangedListener {
   final SelectedMemberListActivity activity;

   SelectedMemberListActivity$1(final SelectedMemberListActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onSelectChanged() {
      this.activity.initActionBar();
   }
}
