/*
 * A department is stored as a CoreData entity and is bookmarked as a department rather than as a
 * user, through the overridden getBookMarkType. Its children form a tree, which getTreeList
 * flattens depth first.
 */
package com.cybezo.model.department;

import com.coredata.annotation.Entity;
import com.cybezo.model.bookmark.BookMarkType;
import com.cybezo.model.user.User;

import java.util.ArrayList;
import java.util.List;

/**
 * A department of the enterprise, with its sub-departments when the server sends the tree.
 */
@Entity
public class Department extends User {
    public long group_id;
    /**
     * 0 for a root department.
     */
    public long parent_id;
    public int user_count;
    public int direct_item_count;
    public List<String> permissions;
    public User director;
    public List<Department> children;

    public long getGroup_id() {
        return group_id;
    }

    public int getUser_count() {
        return user_count;
    }

    public List<String> getPermissions() {
        return permissions;
    }

    public boolean isRoot() {
        // A negative parent id also counts as a root.
        return parent_id <= 0;
    }

    public User getDirector() {
        return director;
    }

    public List<Department> getChildren() {
        return children;
    }

    /**
     * Every department under this one, each followed by those under it.
     */
    public List<Department> getTreeList() {
        // With children A (holding A1) and B, the list is A, A1, B. This department itself is left
        // out, and a null children list gives an empty list.
        List<Department> list = new ArrayList<>();
        if (children != null) {
            for (Department child : children) {
                list.add(child);
                list.addAll(child.getTreeList());
            }
        }
        return list;
    }

    public void setDirect_item_count(int direct_item_count) {
        this.direct_item_count = direct_item_count;
    }

    @Override
    public BookMarkType getBookMarkType() {
        return BookMarkType.department;
    }
}
