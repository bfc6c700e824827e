package com.cybezo.contacts.addcontact.colleague;

import android.view.View;

import com.cybezo.base.dialog.toast.ToastType;
import com.cybezo.base.framework.select.SelectManager;
import com.cybezo.department.adapter.DepartmentChildrenAndMembersSelectAdapter;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.ext.utils.CollectionUtils;
import com.cybezo.folderlist.adapters.element.CommonElement;
import com.cybezo.model.user.Contact;
import com.cybezo.zjut.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class AllColleagueSelectListFragment$3 implements ItemClickListener<CommonElement> {
   final AllColleagueSelectListFragment fragment;
   final DepartmentChildrenAndMembersSelectAdapter adapter;

   AllColleagueSelectListFragment$3(final AllColleagueSelectListFragment fragment, DepartmentChildrenAndMembersSelectAdapter adapter) {
      this.fragment = fragment;
      this.adapter = adapter;
   }

   @Override
   public void onItemClick(View view, CommonElement element, int position) {
      // Only the select-all row, matched by its title, is handled.
      if(element.title.equals(this.fragment.getString(R.string.select_all_1))) {
         ArrayList contacts = new ArrayList();
         List items;
         // A null or empty item list leaves contacts empty, so toggling changes the flag only.
         if((items = this.adapter.getItems()) != null && !items.isEmpty()) {
            Iterator iterator = items.iterator();

            while(iterator.hasNext()) {
               Object item;
               if((item = iterator.next()) instanceof Contact) {
                  contacts.add((Contact)item);
               }
            }
         }

         // The limit is checked only when selecting; clearing is never blocked. Example: selected
         // {A,B}, page {B,C,D}, max 3 gives a union of 4, which is over 3, so a toast shows.
         if(!element.isChecked && CollectionUtils.union(SelectManager.getSelectedItems(this.fragment, false), contacts).size() > this.fragment.getMaxSelectCount()) {
            this.fragment.getActivityContext().showToast(this.fragment.getString(R.string.people_selected_has_reached_to_upper_limit), ToastType.info);
         } else {
            // Selection is applied before the flag flips, because the new state is the opposite of
            // the old flag.
            SelectManager.setItemsSelected(this.fragment, contacts, !element.isChecked);
            element.isChecked = !element.isChecked;
            this.adapter.setSelectAllElement(element);
            this.adapter.notifyDataSetChanged();
         }
      }

   }
}
