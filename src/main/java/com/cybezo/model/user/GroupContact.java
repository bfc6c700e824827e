package com.cybezo.model.user;

/**
 * A person as a member of a group.
 */
public class GroupContact extends Contact {
    public boolean is_group_admin;

    public boolean is_group_admin() {
        return is_group_admin;
    }
}
