package com.cybezo.model;

import java.io.Serializable;

/**
 * A label on a file.
 */
public class Tag implements Serializable {
    public String name;
}
