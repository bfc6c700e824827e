package com.cybezo.model.process;

import com.cybezo.model.DataTypes;

import java.io.Serializable;

/**
 * A share of an item by link.
 */
public class ShareProcess implements Serializable {
    public DataTypes.SharedLink share_link;
    /**
     * For a received link: whether it is opened with a password, and whether the receiver may
     * save the item into a space of his own.
     */
    public boolean need_password;
    public boolean save_out;
}
