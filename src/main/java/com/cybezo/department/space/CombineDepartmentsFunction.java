/*
 * Combiner for the fragment's combineLatest. Each time either the department stream or the
 * folder-item stream emits, it pairs the latest list from each into one DepartInfoAndFolder, which
 * FolderDataObserver then binds to the adapter.
 */
package com.cybezo.department.space;

import com.cybezo.department.model.DepartInfoAndFolder;
import com.cybezo.model.department.Department;
import com.cybezo.model.item.BaseItem;

import io.reactivex.functions.BiFunction;

import java.util.List;

class CombineDepartmentsFunction implements BiFunction<List<Department>, List<? extends BaseItem>, DepartInfoAndFolder> {
    final DepartmentSpaceFolderListFragment fragment;

    CombineDepartmentsFunction(DepartmentSpaceFolderListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public DepartInfoAndFolder apply(List<Department> departments, List<? extends BaseItem> baseItems) throws Exception {
        return new DepartInfoAndFolder(departments, baseItems);
    }
}
