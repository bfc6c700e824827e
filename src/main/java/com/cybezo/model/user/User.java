package com.cybezo.model.user;

import com.coredata.annotation.Key;
import com.cybezo.model.bookmark.BookMarkType;
import com.cybezo.model.bookmark.IBookMarkBean;

import java.io.Serializable;

/**
 * A member of an enterprise as the server lists it: a person (Contact), a group or a department.
 */
public class User implements Serializable, IBookMarkBean {
    @Key
    public long id;
    public String name;
    public String name_first_letter;
    public String profile_pic_key;
    public long enterprise_id;
    public boolean is_frequently_used;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getName_first_letter() {
        return name_first_letter;
    }

    public String getProfile_pic_key() {
        return profile_pic_key;
    }

    public long getEnterprise_id() {
        return enterprise_id;
    }

    public boolean is_frequently_used() {
        return is_frequently_used;
    }

    @Override
    public long getItemId() {
        return id;
    }

    @Override
    public BookMarkType getBookMarkType() {
        return BookMarkType.user;
    }

    @Override
    public void setMarked(boolean marked) {
        is_frequently_used = marked;
    }

    /**
     * The same kind of member with the same id. A plain User, as a department's director comes,
     * is a person: the same as the Contact with its id.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof User && id == ((User) o).id && (o.getClass() == getClass() || isPerson() && ((User) o).isPerson());
    }

    private boolean isPerson() {
        return getClass() == User.class || this instanceof Contact;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
