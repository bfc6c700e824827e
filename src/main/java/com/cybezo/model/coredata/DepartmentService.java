package com.cybezo.model.coredata;

import android.content.Context;

import com.coredata.core.CoreData;
import com.coredata.core.Dao;
import com.cybezo.model.department.Department;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The local copy of the enterprise's departments, kept by department id.
 */
public class DepartmentService {
    private static final DepartmentService instance = new DepartmentService();

    /**
     * The context is not needed: the database is opened by the Application.
     */
    public static DepartmentService getInstance(Context context) {
        return instance;
    }

    private Dao<Department> dao() {
        return CoreData.getInstance().getDao(Department.class);
    }

    public void replace(Department department) {
        dao().replace(department);
    }

    public void replace(List<Department> departments) {
        dao().replace(departments);
    }

    public Department queryById(long id) {
        return dao().queryByKey(id);
    }

    /**
     * The stored departments of the ids, in storage order; ids not stored are left out.
     */
    public List<Department> queryById(Long[] ids) {
        List<Long> wanted = Arrays.asList(ids);
        List<Department> list = new ArrayList<>();
        for (Department department : dao().queryListSync()) {
            if (wanted.contains(department.getId())) {
                list.add(department);
            }
        }
        return list;
    }

    /**
     * The stored departments directly under the department of the id.
     */
    public ArrayList<Department> queryByParentId(long parentId) {
        ArrayList<Department> list = new ArrayList<>();
        for (Department department : dao().queryListSync()) {
            if (department.parent_id == parentId) {
                list.add(department);
            }
        }
        return list;
    }

    public void deleteByParentId(long parentId) {
        for (Department department : queryByParentId(parentId)) {
            dao().deleteByKey(department.getId());
        }
    }
}
