/*
 * Loads departments from the server and writes them into the local DepartmentService cache.
 * fetchDepartment does this synchronously and returns the department. The two observe methods
 * build RxJava streams in which a Consumer caches each response in doOnNext before a Function
 * turns it into Department values. The single-department path rewrites the cache in a fixed order:
 * the department itself, then removal of everything under its id, then its tree list. The root
 * path replaces the cached departments with the tree of the returned roots.
 */
package com.cybezo.contacts.business;

import android.content.Context;

import com.cybezo.api.DepartmentApi;
import com.cybezo.model.DataTypes;
import com.cybezo.model.coredata.DepartmentService;
import com.cybezo.model.department.Department;
import com.cybezo.net.scene.NetEngine;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ContactOperatorHelper {


    public static Department fetchDepartment(Context context, long departmentId, boolean isFilter) throws IOException {

        // Stays null when the bundle is null or not successful, and the cache is then left
        // untouched.
        Department result = null;
        DataTypes.DepartmentInfoBundle bundle = NetEngine.request(DepartmentApi.getDepartmentInfo(departmentId, isFilter)).execute();
        if (bundle != null && bundle.success) {
            result = bundle.department;
            DepartmentService departmentService = DepartmentService.getInstance(context);
            // Order matters: children cached under this id are deleted before the fresh tree list
            // is written, so entries under this id that the new tree lacks are gone.
            departmentService.replace(result);
            departmentService.deleteByParentId(departmentId);
            departmentService.replace(result.getTreeList());
        }
        return result;
    }


    /**
     * CacheRootDepartmentsConsumer caches the root departments as each response passes, and
     * ExtractRootDepartmentsFunction extracts them.
     */
    public static Observable<Department> observeRootDepartments(final Context context) {
        // doOnNext runs before flatMap, so the cache is written before a subscriber gets the
        // roots.
        return NetEngine.request(DepartmentApi.getUserRootDepartments())
                .toObservable().doOnNext(new CacheRootDepartmentsConsumer(context))
                .flatMap(new ExtractRootDepartmentsFunction());
    }

    /**
     * This uses the same cache update as fetchDepartment through CacheDepartmentConsumer, and
     * ExtractDepartmentFunction extracts the department.
     */
    public static Observable<Department> observeDepartment(final Context context, final long departmentId, boolean isFilter) {
        // map gives one department per response, after CacheDepartmentConsumer has cached it.
        return NetEngine.request(DepartmentApi.getDepartmentInfo(departmentId, isFilter))
                .toObservable().doOnNext(new CacheDepartmentConsumer(context, departmentId))
                .map(new ExtractDepartmentFunction());
    }

    /**
     * Raw Function: apply takes Object and casts it, so an item that is not a DepartmentInfoBundle
     * would fail with ClassCastException.
     */
    private static final class ExtractDepartmentFunction implements Function {

         /**
          * Passes on the bundle's department whatever its success flag; only the caching step
          * checks success.
          */
         public Department extractDepartment(DataTypes.DepartmentInfoBundle departmentInfoBundle) {
                                if(departmentInfoBundle!=null){
                            return departmentInfoBundle.department;}
    return null;
    }

                @Override
                public Object apply(Object object) {
            return extractDepartment((DataTypes.DepartmentInfoBundle) object);
            }}

    /**
     * Holds the context and the requested id that the cache rewrite needs, since accept gets only
     * the response.
     */
    private static final class CacheDepartmentConsumer implements Consumer {
        final Context context;
        final long departmentId;
        CacheDepartmentConsumer(Context context, long departmentId) {
            this.context = context;
            this.departmentId = departmentId;
        }

        /**
         * Same three steps in the same order as fetchDepartment; a null or failed bundle leaves
         * the cache unchanged.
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

    private static final class ExtractRootDepartmentsFunction implements Function {

         /**
          * Returns the bundle's departments field, or null for a null bundle, which apply turns
          * into an empty stream.
          */
         public Department extractRootDepartments(DataTypes.UserRootDepartmentBundle userRootDepartmentBundle) {
                                if(userRootDepartmentBundle!=null){
                            return userRootDepartmentBundle.departments;}
    return null;
    }

                /**
                 * A stream carries no null: with no root department it ends without one.
                 */
                @Override
                public Object apply(Object object) {
            Department department = extractRootDepartments((DataTypes.UserRootDepartmentBundle) object);
            return department == null ? Observable.empty() : Observable.just(department);
            }}

    private static final class CacheRootDepartmentsConsumer implements Consumer {
        final Context context;
        CacheRootDepartmentsConsumer(Context context) {
            this.context = context;
        }

        /**
         * Nothing is deleted first here: the roots' tree list is written with replace, and a
         * bundle without departments writes an empty list.
         */
        public void cacheRootDepartments(DataTypes.UserRootDepartmentBundle userRootDepartmentBundle) {
                            if (userRootDepartmentBundle != null) {
                                List<Department> departments = new ArrayList<>();
                                if (userRootDepartmentBundle.departments != null) {
                                    departments.addAll(userRootDepartmentBundle.departments.getTreeList());
                                }
                                DepartmentService.getInstance(context).replace(departments);
                            }
                        }

                @Override
                public void accept(Object object) {
            cacheRootDepartments((DataTypes.UserRootDepartmentBundle) object);
            }}
}
