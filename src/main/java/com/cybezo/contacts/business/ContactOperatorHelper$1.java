package com.cybezo.contacts.business;

import com.cybezo.model.DataTypes;
import com.cybezo.model.department.Department;

import io.reactivex.functions.Function;

final class ContactOperatorHelper$1 implements Function {

     /**
      * A null bundle yields null. success is not checked, so an unsuccessful bundle still yields
      * its department field.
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
