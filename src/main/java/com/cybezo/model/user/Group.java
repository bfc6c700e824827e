/*
 * A User with a user_count and a current_user flag, both read as stored.
 */
package com.cybezo.model.user;

public class Group extends User {
    public int user_count;
    public boolean current_user;

    public int getUser_count() {
        return user_count;
    }

    public boolean isCurrent_user() {
        return current_user;
    }
}
