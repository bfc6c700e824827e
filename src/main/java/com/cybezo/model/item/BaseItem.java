package com.cybezo.model.item;

import com.cybezo.model.SpaceType;
import com.cybezo.model.Tag;
import com.cybezo.model.bookmark.BookMarkType;
import com.cybezo.model.bookmark.IBookMarkBean;
import com.cybezo.model.permission.Permissions;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A file or a folder of the cloud. The server's JSON names its kind in "type"; JSON reads it as a
 * FileItem or a FolderItem.
 */
public class BaseItem implements Serializable, IBookMarkBean {
    public long id;
    public ItemType type;
    public String name;
    public long size;
    public Long created_at;
    public Long modified_at;
    public Long deleted_at;
    /**
     * 0 at the root of a space.
     */
    public long parent_folder_id;
    /**
     * The folders above this item, from the top.
     */
    public List<BaseItem> path;
    public SpaceType full_space;
    public Contact owned_by;
    public UserInfo lock_user;
    public boolean locked;
    public boolean in_trash;
    public boolean is_encrypted;
    public boolean is_follow;
    public boolean is_frequently_used;
    public boolean is_share_disabled;
    public boolean is_share_link_public_access_disabled;
    public boolean is_need_behavior_review;
    /**
     * Names of the Permissions the user has on this item.
     */
    public List<String> permissions;
    public List<Tag> tags;
    /**
     * Set on an item just added here, which lists first until it is reset.
     */
    public boolean newInsert;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isFolder() {
        return type == ItemType.folder;
    }

    public boolean isNewInsert() {
        return newInsert;
    }

    public long getParent_folder_id() {
        return parent_folder_id;
    }

    public List<BaseItem> getPath() {
        return path;
    }

    public SpaceType getFull_space() {
        return full_space;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public boolean isIn_trash() {
        return in_trash;
    }

    public boolean is_frequently_used() {
        return is_frequently_used;
    }

    public void set_follow(boolean is_follow) {
        this.is_follow = is_follow;
    }

    public void setLock_user(UserInfo lock_user) {
        this.lock_user = lock_user;
    }

    public boolean isShareForbidden() {
        return is_share_disabled;
    }

    /**
     * An item with no owner given counts as the user's own enterprise.
     */
    public boolean belongToMyEnterprise(long enterpriseId) {
        return owned_by == null || owned_by.getEnterprise_id() == enterpriseId;
    }

    /**
     * The permission names the app knows, in the server's order; unknown names are left out.
     */
    public Permissions[] parsePermissions() {
        List<Permissions> list = new ArrayList<>();
        if (permissions != null) {
            for (String permission : permissions) {
                for (Permissions value : Permissions.values()) {
                    if (value.name().equals(permission)) {
                        list.add(value);
                    }
                }
            }
        }
        return list.toArray(new Permissions[0]);
    }

    /**
     * The id with its kind, such as "folder_12".
     */
    public String getItemTypedId() {
        return (isFolder() ? ItemType.folder : ItemType.file).name() + "_" + id;
    }

    @Override
    public long getItemId() {
        return id;
    }

    @Override
    public BookMarkType getBookMarkType() {
        return isFolder() ? BookMarkType.folder : BookMarkType.file;
    }

    @Override
    public void setMarked(boolean marked) {
        is_frequently_used = marked;
    }

    /**
     * The same file or folder.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof BaseItem && id == ((BaseItem) o).id && isFolder() == ((BaseItem) o).isFolder();
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    public enum ItemType {
        file,
        folder;

        public static boolean isTypeIdFolder(String itemTypedId) {
            return itemTypedId != null && itemTypedId.startsWith(folder.name() + "_");
        }
    }
}
