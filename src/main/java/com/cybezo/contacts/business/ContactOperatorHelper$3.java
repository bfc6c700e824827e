package com.cybezo.contacts.business;

import com.cybezo.model.DataTypes;
import com.cybezo.model.department.Department;

import io.reactivex.functions.Function;

final class ContactOperatorHelper$3 implements Function {

     /**
      * Returns the bundle's departments field, which is typed as a single Department, or null for
      * a null bundle.
      */
     public Department extractRootDepartments(DataTypes.UserRootDepartmentBundle userRootDepartmentBundle) {
                            if(userRootDepartmentBundle!=null){
                        return userRootDepartmentBundle.departments;}
return null;
}

            @Override
            public Object apply(Object object) {
        return extractRootDepartments((DataTypes.UserRootDepartmentBundle) object);
        }}
