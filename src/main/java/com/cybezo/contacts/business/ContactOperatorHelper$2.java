package com.cybezo.contacts.business;

import android.content.Context;

import com.cybezo.model.DataTypes;
import com.cybezo.model.coredata.DepartmentService;
import com.cybezo.model.department.Department;

import io.reactivex.functions.Consumer;

final class ContactOperatorHelper$2 implements Consumer {
    final Context context;
    final long departmentId;
    ContactOperatorHelper$2(Context context, long departmentId) {
        this.context = context;
        this.departmentId = departmentId;
    }

    /**
     * Same steps and order as fetchDepartment. It saves the department, clears rows under
     * departmentId, then writes its tree list. A null or unsuccessful bundle leaves the cache
     * untouched.
     */
    public void cacheDepartment(DataTypes.DepartmentInfoBundle bundle) {
                            if (bundle != null && bundle.success) {
                            Department result = bundle.department;
                            DepartmentService departmentService = DepartmentService.getInstance(context);
                            departmentService.replace(result);
                            departmentService.deleteByParentId(departmentId);
                            departmentService.replace(result.getTreeList());
                        }
                    }

            @Override
            public void accept(Object object) {
        cacheDepartment((DataTypes.DepartmentInfoBundle) object);
        }}
