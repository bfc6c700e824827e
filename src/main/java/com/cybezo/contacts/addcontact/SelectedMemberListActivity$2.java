package com.cybezo.contacts.addcontact;

import android.view.View;

import com.cybezo.contacts.addcontact.common.SelectedMemberSearch;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.folderlist.adapters.element.SearchElement;
import com.cybezo.zjut.R;

class SelectedMemberListActivity$2 implements ItemClickListener<SearchElement> {
   final SelectedMemberListActivity activity;

   SelectedMemberListActivity$2(final SelectedMemberListActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onItemClick(View view, SearchElement element, int position) {
      // Searches only within selectedUsers. The tag "colleague_selected_edit" and the back-stack
      // entry let Back close the search.
      this.activity.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_bottom_in, R.anim.anim_activity_no_change, R.anim.anim_activity_no_change, R.anim.slide_bottom_out).add(android.R.id.content, SelectedMemberSearch.newInstance(this.activity.selectedUsers, this.activity.getString(R.string.search_members), false, true), "colleague_selected_edit").addToBackStack(null).commit();
   }
}
