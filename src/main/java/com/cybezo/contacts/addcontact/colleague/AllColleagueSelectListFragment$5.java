package com.cybezo.contacts.addcontact.colleague;

import android.view.View;

import com.cybezo.CybezoRedirector;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.model.user.Contact;

/**
 * A tap on a colleague's picture opens the colleague's details.
 */
class AllColleagueSelectListFragment$5 implements ItemClickListener<Contact> {
   final AllColleagueSelectListFragment fragment;

   AllColleagueSelectListFragment$5(final AllColleagueSelectListFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onItemClick(View view, Contact contact, int position) {
      CybezoRedirector.openContactDetail(this.fragment.getActivity(), contact);
   }
}
