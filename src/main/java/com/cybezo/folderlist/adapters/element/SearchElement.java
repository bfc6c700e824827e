package com.cybezo.folderlist.adapters.element;

import java.io.Serializable;

/**
 * The search row at the top of a list: the hint of its search box and, where the list can be
 * sorted, the picture of its sort button (0 for none).
 */
public class SearchElement implements Serializable {
    public String hint;
    public int icon;

    public SearchElement(String hint) {
        this.hint = hint;
    }

    public SearchElement(String hint, int icon) {
        this.hint = hint;
        this.icon = icon;
    }
}
