/*
 * Lets an enterprise serve as a bookmark target: its id is the target's id, its kind is always
 * enterprise, and marking it sets is_frequently_used, which ExternalCoactor.isMarked reads back.
 */
package com.cybezo.model;

import com.cybezo.model.bookmark.BookMarkType;
import com.cybezo.model.bookmark.IBookMarkBean;

import java.io.Serializable;

/**
 * An enterprise that shares folders with the user (an external collaboration space).
 */
public class Enterprise implements Serializable, IBookMarkBean {
    /**
     * Also the id of its external space in SpaceType.getItemId and ExternalCoactor equality.
     */
    public long id;
    public String name;
    public boolean is_frequently_used;

    @Override
    public long getItemId() {
        return id;
    }

    @Override
    public BookMarkType getBookMarkType() {
        return BookMarkType.enterprise;
    }

    @Override
    public void setMarked(boolean marked) {
        is_frequently_used = marked;
    }
}
