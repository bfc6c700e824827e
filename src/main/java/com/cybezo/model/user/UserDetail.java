package com.cybezo.model.user;

import java.io.Serializable;

/**
 * A member as the enterprise's admin sees it.
 */
public class UserDetail implements Serializable {
    public boolean delete_allowed;

    public boolean isDelete_allowed() {
        return delete_allowed;
    }
}
