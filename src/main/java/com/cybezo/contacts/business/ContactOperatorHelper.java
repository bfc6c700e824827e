package com.cybezo.contacts.business;

import android.content.Context;

import com.cybezo.api.DepartmentApi;
import com.cybezo.model.DataTypes;
import com.cybezo.model.coredata.DepartmentService;
import com.cybezo.model.department.Department;
import com.cybezo.net.scene.NetEngine;

import io.reactivex.Observable;

import java.io.IOException;

public class ContactOperatorHelper {


    /**
     * This is a blocking call. It returns null when the bundle is missing or not successful, and
     * in that case the cache is left unchanged.
     */
    public static Department fetchDepartment(Context context, long departmentId, boolean isFilter) throws IOException {

        Department result = null;
        DataTypes.DepartmentInfoBundle bundle = NetEngine.request(DepartmentApi.getDepartmentInfo(departmentId, isFilter)).execute();
        if (bundle != null && bundle.success) {
            result = bundle.department;
            DepartmentService departmentService = DepartmentService.getInstance(context);
            departmentService.replace(result);
            // Rows under this department are cleared before the new tree list is written.
            departmentService.deleteByParentId(departmentId);
            departmentService.replace(result.getTreeList());
        }
        return result;
    }


    /**
     * ContactOperatorHelper$4 caches the root departments as each response passes, and
     * ContactOperatorHelper$3 extracts them.
     */
    public static Observable<Department> observeRootDepartments(final Context context) {
        return NetEngine.request(DepartmentApi.getUserRootDepartments())
                .toObservable().doOnNext(new ContactOperatorHelper$4(context))
                .map(new ContactOperatorHelper$3());
    }

    /**
     * This uses the same cache update as fetchDepartment through ContactOperatorHelper$2, and
     * ContactOperatorHelper$1 extracts the department.
     */
    public static Observable<Department> observeDepartment(final Context context, final long departmentId, boolean isFilter) {
        return NetEngine.request(DepartmentApi.getDepartmentInfo(departmentId, isFilter))
                .toObservable().doOnNext(new ContactOperatorHelper$2(context, departmentId))
                .map(new ContactOperatorHelper$1());
    }
}
