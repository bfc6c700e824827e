package com.cybezo.contacts.addcontact.colleague;

import android.view.View;

import com.cybezo.difflist.ItemClickListener;
import com.cybezo.folderlist.adapters.element.SearchElement;
import com.cybezo.search.contact.ContactType;

class AllColleagueSelectListFragment$2 implements ItemClickListener<SearchElement> {
   final AllColleagueSelectListFragment fragment;

   AllColleagueSelectListFragment$2(final AllColleagueSelectListFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onItemClick(View view, SearchElement element, int position) {
      // Always opens the search for ContactType.contact.
      this.fragment.getSearchManageView().showSearchFragment(ContactType.contact);
   }
}
