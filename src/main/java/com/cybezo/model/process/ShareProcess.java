package com.cybezo.model.process;

import com.cybezo.model.DataTypes;

import java.io.Serializable;

/**
 * A share of an item by link.
 */
public class ShareProcess implements Serializable {
    public DataTypes.SharedLink share_link;
}
