/*
 * Describes one collaborator on a folder, held in one of three fields (user, group or department)
 * alongside role and permission flags. getUserID, getEnterprise_id and getRemoveUniqueNo all pick
 * the member by checking department first, then group, then user. equals combines collab_id with
 * that member id, while hashCode uses collab_id alone, so equal objects still hash alike.
 */
package com.cybezo.model.user;

import com.cybezo.model.department.Department;

import java.io.Serializable;

public class Collaber implements Serializable,Cloneable {

    public Contact user;
    public Group group;
    public Department department;

    public boolean current_user;
    public boolean direct_role;
    public boolean is_editable;
    public String final_real_role;
    public String final_role;
    public String unaccepted_role;
    public boolean accepted;
    public long accepted_at;
    public long collab_id;

    public boolean able_to_invite;// 是否可以邀请他人
    public boolean same_enterprise_with_owner;// 成员所在企业是否与文件夹主属于同一企业
    public boolean quit_collab_allowed;// 是否可以退出协作
    public boolean is_group;
    public boolean is_system_created;

    public Collaber() {
    }

    /**
     * Sets at most one member field from the runtime type of item; an item of none of the three
     * types leaves all of them null.
     */
    public Collaber(User item, String role) {
        this.final_role = role;
        if (item instanceof Department) {
            department = (Department) item;
        } else if (item instanceof Group) {
            group = (Group) item;
        } else if(item instanceof Contact){
            user = (Contact) item;
        }
    }


    public boolean isDepartment() {
        return department != null;
    }

    public boolean isGroup(){
        return group != null;
    }


    @Override
    public Collaber clone() throws CloneNotSupportedException {
        // The result of super.clone() is discarded; the copy is built field by field and shares
        // the same user, group and department objects as the original.
        super.clone();
        Collaber mcollabor=new Collaber();
        mcollabor.user=user;
        mcollabor.group=group;
        mcollabor.department=department;
        mcollabor.current_user=current_user;
        mcollabor.final_role=final_role;
        mcollabor.direct_role=direct_role;
        mcollabor.accepted=accepted;
        mcollabor.collab_id=collab_id;
        mcollabor.is_editable=is_editable;
        mcollabor.is_group=is_group;
        mcollabor.quit_collab_allowed=quit_collab_allowed;
        mcollabor.final_real_role=final_real_role;
        mcollabor.unaccepted_role=unaccepted_role;
        mcollabor.accepted_at=accepted_at;
        mcollabor.able_to_invite=able_to_invite;
        mcollabor.same_enterprise_with_owner=same_enterprise_with_owner;
        mcollabor.is_system_created=is_system_created;
        return mcollabor;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Collaber && collab_id == ((Collaber) o).collab_id && getUserID() == ((Collaber) o).getUserID();
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit collab_id into an int the same way Long.hashCode does.
        return (int) (collab_id ^ (collab_id >>> 32));
    }

    public long getUserID() {
        if (isDepartment()) {
            return department.getGroup_id();
        } else if (isGroup()) {
            return group.getId();
        } else {
            // Falls through to user, so a Collaber with no member set throws NullPointerException
            // here.
            return user.getId();
        }
    }

    /**
     * The member as a removal names it: its kind and id, such as "group_7".
     */
    public String getRemoveUniqueNo() {
        // A department with id 12 gives "department_12".
        return (isDepartment() ? "department" : isGroup() ? "group" : "user") + "_" + getUserID();
    }

    public String getInviterString() {
        // A member with id 42 and final_role "editor" gives "42:editor"; a null role prints as
        // "null".
        return getUserID() + ":" + final_role;
    }

    public boolean shouldEditRole() {
        return is_editable;
    }

    public boolean shouldRemoveCollaber() {
        // Removal permission shares the is_editable flag with role editing.
        return is_editable;
    }

    public boolean isInsideCollaber(long enterprise_id) {
        // Compares getEnterprise_id, so a Collaber with no member matches an enterprise_id of 0.
        return getEnterprise_id() == enterprise_id;
    }

    //是否应该退出collab文件夹
    public boolean shouldExitCollabFolder() {
        return quit_collab_allowed;
    }

    public long getEnterprise_id() {
        if (isDepartment()) {
            return department.getEnterprise_id();
        } else if (isGroup()) {
            return group.getEnterprise_id();
        } else if (user != null) {
            return user.getEnterprise_id();
        }
        // Unlike getUserID, having no member set returns 0 here instead of throwing.
        return 0;
    }
}
