package com.cybezo.contacts.addcontact.colleague;

import android.view.View;

import com.cybezo.base.dialog.toast.ToastType;
import com.cybezo.base.framework.select.SelectManager;
import com.cybezo.difflist.ItemCheckedChangeListener;
import com.cybezo.model.user.Contact;
import com.cybezo.zjut.R;

import java.util.List;

class AllColleagueSelectListFragment$4 implements ItemCheckedChangeListener<Contact> {
   final AllColleagueSelectListFragment fragment;

   AllColleagueSelectListFragment$4(final AllColleagueSelectListFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onItemCheckedChanged(View view, Contact contact, int position, boolean checked) {
      List selected;
      // An already-selected contact can always be toggled. A new one is allowed only while fewer
      // than the maximum are selected. Example: with max 3 and 3 selected, a fourth is refused.
      if((selected = SelectManager.getSelectedItems(this.fragment, false)).contains(contact) || selected.size() < this.fragment.getMaxSelectCount()) {
         this.fragment.setContactChecked(contact, checked);
      } else {
         this.fragment.getActivityContext().showToast(this.fragment.getString(R.string.people_selected_has_reached_to_upper_limit), ToastType.info);
      }

   }
}
