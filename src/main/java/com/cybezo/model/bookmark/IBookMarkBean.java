package com.cybezo.model.bookmark;

/**
 * Something that can be kept as a bookmark ("frequently used"): the bookmark names it by type and
 * id.
 */
public interface IBookMarkBean {

    long getItemId();

    BookMarkType getBookMarkType();

    void setMarked(boolean marked);
}
