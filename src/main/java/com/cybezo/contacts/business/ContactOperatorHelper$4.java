package com.cybezo.contacts.business;

import android.content.Context;

import com.cybezo.model.DataTypes;
import com.cybezo.model.coredata.DepartmentService;
import com.cybezo.model.department.Department;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

final class ContactOperatorHelper$4 implements Consumer {
    final Context context;
    ContactOperatorHelper$4(Context context) {
        this.context = context;
    }

    /**
     * A null bundle leaves the cache untouched. A bundle with null departments still calls
     * replaceForGotoTree, passing an empty list.
     */
    public void cacheRootDepartments(DataTypes.UserRootDepartmentBundle userRootDepartmentBundle) {
                        if (userRootDepartmentBundle != null) {
                            List<Department> departments = new ArrayList<>();
                            if (userRootDepartmentBundle.departments != null) {
                                // Only the tree list of the departments root is cached.
                                departments.addAll(userRootDepartmentBundle.departments.getTreeList());
                            }
                            DepartmentService.getInstance(context).replace(departments);
                        }
                    }

            @Override
            public void accept(Object object) {
        cacheRootDepartments((DataTypes.UserRootDepartmentBundle) object);
        }}
