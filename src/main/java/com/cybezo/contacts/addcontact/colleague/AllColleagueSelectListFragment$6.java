package com.cybezo.contacts.addcontact.colleague;

import android.view.View;

import com.cybezo.base.dialog.toast.ToastType;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.model.user.Contact;
import com.cybezo.zjut.R;

class AllColleagueSelectListFragment$6 implements ItemClickListener<Contact> {
   final AllColleagueSelectListFragment fragment;

   AllColleagueSelectListFragment$6(final AllColleagueSelectListFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onItemClick(View view, Contact contact, int position) {
      // Disabled contacts are those blocked by the selection limit, so tapping one explains the
      // limit.
      this.fragment.getActivityContext().showToast(this.fragment.getString(R.string.people_selected_has_reached_to_upper_limit), ToastType.info);
   }
}
