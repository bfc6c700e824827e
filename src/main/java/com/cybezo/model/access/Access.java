package com.cybezo.model.access;

/**
 * Who may open a share link.
 */
public enum Access {
    collaborators;

    public String getValue() {
        return name();
    }
}
