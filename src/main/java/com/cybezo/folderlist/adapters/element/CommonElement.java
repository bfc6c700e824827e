package com.cybezo.folderlist.adapters.element;

import java.io.Serializable;

/**
 * A plain entry row: a title, an icon (0 or less for none), whether it leads further (an arrow)
 * and whether it shows all of something; a checkable row carries its check state.
 */
public class CommonElement implements Serializable {
    public String title;
    public int icon;
    public boolean hasMore;
    public boolean showAll;
    public boolean checkable;
    public boolean isChecked;
    public int height;

    public CommonElement(String title, int icon, boolean hasMore, boolean showAll) {
        this.title = title;
        this.icon = icon;
        this.hasMore = hasMore;
        this.showAll = showAll;
    }
}
