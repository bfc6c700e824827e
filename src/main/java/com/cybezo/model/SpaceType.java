package com.cybezo.model;

import com.cybezo.model.bookmark.BookMarkType;
import com.cybezo.model.bookmark.IBookMarkBean;
import com.cybezo.model.department.Department;
import com.cybezo.model.user.User;

import java.io.Serializable;

/**
 * The space an item lives in: the user's own files, the collaboration folders, a department's
 * space, or what an enterprise or a user outside shares (external space). An item's "full_space".
 */
public class SpaceType implements Serializable, IBookMarkBean {

    public enum Type {
        all,
        personal_space,
        collab_space,
        department_space,
        external_space,
        offline_space,
        trash_space,
    }

    /**
     * The name of a Type.
     */
    public String type;
    public Department department;
    public Enterprise enterprise;
    public User user;
    private boolean marked;
    private int itemCount;

    public SpaceType(Type type) {
        this.type = type.name();
    }

    public SpaceType(Department department) {
        this(Type.department_space);
        this.department = department;
    }

    public SpaceType(Enterprise enterprise) {
        this(Type.external_space);
        this.enterprise = enterprise;
    }

    public SpaceType(User user) {
        this(Type.external_space);
        this.user = user;
    }

    public boolean isType(Type type) {
        return type.name().equals(this.type);
    }

    /**
     * The space as the server's listing calls name it.
     */
    public String getNetType() {
        return type;
    }

    /**
     * The space as the local cache keeps it apart: a department or external space by its owner too.
     */
    public String getDbType() {
        return getItemId() == 0 ? type : type + "_" + getBookMarkType() + "_" + getItemId();
    }

    public boolean isMarked() {
        return marked;
    }

    @Override
    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    /**
     * The department, enterprise or user of the space, or 0.
     */
    @Override
    public long getItemId() {
        if (department != null) {
            return department.getId();
        } else if (enterprise != null) {
            return enterprise.id;
        } else if (user != null) {
            return user.getId();
        }
        return 0;
    }

    /**
     * Null for a space that cannot be bookmarked.
     */
    @Override
    public BookMarkType getBookMarkType() {
        if (department != null) {
            return BookMarkType.department;
        } else if (enterprise != null) {
            return BookMarkType.enterprise;
        } else if (user != null) {
            return BookMarkType.user;
        } else if (isType(Type.personal_space)) {
            return BookMarkType.own;
        } else if (isType(Type.collab_space)) {
            return BookMarkType.collab;
        }
        return null;
    }
}
