package com.cybezo.model.sort;

/**
 * Sort keys; BaseItemSort breaks ties on the other two.
 */
public enum Sort$Type {
    name,
    time,
    size,
}
