package com.cybezo.department.space;

import android.os.Bundle;

import com.cybezo.base.framework.BaseActivity;

/**
 * Hosts the search of a department's members; the "department" extra is handed to the page.
 */
public class DepartmentMemberSearchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            DepartmentMemberSearchTabFragment page = new DepartmentMemberSearchTabFragment();
            page.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
        }
    }
}
