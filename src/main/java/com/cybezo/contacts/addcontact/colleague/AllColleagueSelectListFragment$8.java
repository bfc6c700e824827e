package com.cybezo.contacts.addcontact.colleague;

import android.view.View;

import com.cybezo.FragmentRedirector;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.model.department.Department;

class AllColleagueSelectListFragment$8 implements ItemClickListener<Department> {
   final AllColleagueSelectListFragment fragment;

   AllColleagueSelectListFragment$8(final AllColleagueSelectListFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onItemClick(View view, Department department, int position) {
      // Tapping the root entry in the path opens the selected list instead of navigating to a
      // department.
      if(department.isRoot()) {
         this.fragment.selectManageView.openSelectedList();
      } else {
         FragmentRedirector.openDepartment(this.fragment, department, this.fragment.selectParams, false);
      }

   }
}
