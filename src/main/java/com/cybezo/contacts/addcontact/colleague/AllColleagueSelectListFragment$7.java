package com.cybezo.contacts.addcontact.colleague;

import android.view.View;

import com.cybezo.FragmentRedirector;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.model.department.Department;

class AllColleagueSelectListFragment$7 implements ItemClickListener<Department> {
   final AllColleagueSelectListFragment fragment;

   AllColleagueSelectListFragment$7(final AllColleagueSelectListFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onItemClick(View view, Department department, int position) {
      // Opens the sub-department with the same selectParams, so the filters and limits carry over.
      FragmentRedirector.openDepartment(this.fragment, department, this.fragment.selectParams, false);
   }
}
