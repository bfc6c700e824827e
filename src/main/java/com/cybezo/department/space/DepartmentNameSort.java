/*
 * Sort strategy that orders departments by name; DepartmentSortFunction uses it with the name type
 * and ascending order.
 */
package com.cybezo.department.space;

import com.cybezo.model.department.Department;
import com.cybezo.model.sort.Sort;

class DepartmentNameSort extends Sort<Department> {
    final DepartmentSortFunction sortFunction;

    DepartmentNameSort(DepartmentSortFunction sortFunction, Type type, Order order) {
        super(type, order);
        this.sortFunction = sortFunction;
    }

    @Override
    protected String getName(Department o) {
        return getDepartmentName(o);
    }

    /**
     * getName delegates here, so overriding this changes the key used for every comparison.
     */
    protected String getDepartmentName(Department result) {
        return result.getName();
    }
}
