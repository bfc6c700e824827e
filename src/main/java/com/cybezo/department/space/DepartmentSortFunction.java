/*
 * Map step on the department stream that returns the list ordered by department name, ascending,
 * via CollectionUtils.sort. It runs on each list LoadDepartmentsOnSubscribe emits, so cached and
 * fetched lists are both sorted.
 */
package com.cybezo.department.space;

import com.cybezo.ext.utils.CollectionUtils;
import com.cybezo.model.department.Department;
import com.cybezo.model.sort.Sort;

import io.reactivex.functions.Function;

import java.util.List;

class DepartmentSortFunction implements Function<List<Department>, List<Department>> {
    final DepartmentSpaceFolderListFragment fragment;

    DepartmentSortFunction(DepartmentSpaceFolderListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public List<Department> apply(List<Department> data) throws Exception {
        return CollectionUtils.sort(data, new DepartmentNameSort(this, Sort.Type.name, Sort.Order.asc));
    }
}
