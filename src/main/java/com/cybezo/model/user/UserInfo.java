package com.cybezo.model.user;

import java.io.Serializable;

/**
 * The signed-in user, as the server's current-user call gives it.
 */
public class UserInfo implements Serializable {
    public long id;
    public String name;
    public String login;
}
