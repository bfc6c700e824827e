package com.cybezo.model.bookmark;

import com.coredata.annotation.Entity;
import com.coredata.annotation.Key;
import com.cybezo.model.Enterprise;
import com.cybezo.model.department.Department;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.user.User;

import java.io.Serializable;
import java.util.Arrays;

/**
 * One of the server's frequently used items (a bookmark). Its target is the item, department,
 * user or enterprise of its type; own and collab bookmarks carry the item count of their space.
 */
@Entity
public class BookMarkItem implements Serializable, IBookMarkBean {
    @Key
    public long id;
    public BookMarkType type;
    public long item_id;
    public String item_name;
    public boolean is_forbidden;
    /**
     * Pin time in seconds, 0 when not pinned.
     */
    public long top;
    public long created_at;
    public BaseItem item;
    public Department department;
    public User user;
    public Enterprise enterprise;
    public Data own;
    public Data collab;

    public BookMarkItem(BookMarkType type, int count) {
        this.type = type;
        // Made here without a server id: a key of its type's own, apart from the server's ids.
        this.id = -type.ordinal();
        if (type == BookMarkType.own) {
            own = new Data(count);
        } else if (type == BookMarkType.collab) {
            collab = new Data(count);
        }
    }

    public long getId() {
        return id;
    }

    @Override
    public long getItemId() {
        return item_id;
    }

    @Override
    public BookMarkType getBookMarkType() {
        return type;
    }

    public boolean isType(BookMarkType... types) {
        return Arrays.asList(types).contains(type);
    }

    /**
     * Passes the mark on to the target this bookmark holds.
     */
    @Override
    public void setMarked(boolean marked) {
        IBookMarkBean target = item != null ? item : department != null ? department : user != null ? user : enterprise;
        if (target != null) {
            target.setMarked(marked);
        }
    }

    public String getItem_name() {
        return item_name;
    }

    public boolean isForbidden() {
        return is_forbidden;
    }

    public boolean isTop() {
        return top > 0;
    }

    public long getTop() {
        return top;
    }

    public void setTop(long top) {
        this.top = top;
    }

    public long getCreated_at() {
        return created_at;
    }

    public BaseItem getItem() {
        return item;
    }

    public void setItem(BaseItem item) {
        this.item = item;
    }

    public Department getDepartment() {
        return department;
    }

    public void setDepartment(Department department) {
        this.department = department;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Enterprise getEnterprise() {
        return enterprise;
    }

    public void setEnterprise(Enterprise enterprise) {
        this.enterprise = enterprise;
    }

    public Data getOwn() {
        return own;
    }

    public void setOwn(Data own) {
        this.own = own;
    }

    public Data getCollab() {
        return collab;
    }

    public void setCollab(Data collab) {
        this.collab = collab;
    }

    /**
     * One server bookmark is one id.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof BookMarkItem && id == ((BookMarkItem) o).id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    public static class Data implements Serializable {
        public int item_count;

        public Data(int item_count) {
            this.item_count = item_count;
        }

        public int getItem_count() {
            return item_count;
        }
    }
}
