package com.cybezo.department.delegate;

import java.io.Serializable;
import java.util.List;

/**
 * A breadcrumb row: the path from the top down to the entry shown, which is the last one.
 */
public class PathElement<T> implements Serializable {
    private final List<T> path;
    public boolean showDivider;

    public PathElement(List<T> path) {
        this.path = path;
    }

    public List<T> getPath() {
        return path;
    }
}
