package com.cybezo.folderlist.adapters.element;

import java.io.Serializable;

/**
 * The row under a shortened list that shows all of its count entries, or shortens it again once
 * expanded; its text colour, gravity and background where set.
 */
public class ExpandElement implements Serializable {
    public boolean expand;
    public int count;
    public Integer textColor;
    public Integer gravity;
    public int background;

    public ExpandElement(boolean expand, int count) {
        this.expand = expand;
        this.count = count;
    }
}
