package com.cybezo.contacts.addcontact.colleague;

import android.content.Context;

import com.cybezo.base.framework.select.SelectManager;
import com.cybezo.department.adapter.DepartmentChildrenAndMembersSelectAdapter;
import com.cybezo.department.model.ItemState;
import com.cybezo.model.user.Contact;

import java.util.List;

class AllColleagueSelectListFragment$1 extends DepartmentChildrenAndMembersSelectAdapter {
   final AllColleagueSelectListFragment fragment;

   AllColleagueSelectListFragment$1(final AllColleagueSelectListFragment fragment, Context context, boolean allowMultiple) {
      super(context, allowMultiple);
      this.fragment = fragment;
   }

   @Override
   protected int getContactState(Contact contact) {
      // The row state is built from three flags: checked, selectable and disabled.
      int state = ItemState.withChecked(0, this.fragment.isContactSelected(contact));
      state = ItemState.withSelectable(state, this.fragment.isContactSelectable(contact));
      // Example: max 5 with 5 selected disables every other contact. The 5 selected stay enabled
      // so they can be unchecked.
      List selected = SelectManager.getSelectedItems(this.fragment, false);
      // Contacts outside the selection are disabled once the limit is reached
      return ItemState.withDisabled(state, selected.size() >= this.fragment.getMaxSelectCount() && !selected.contains(contact));
   }
}
