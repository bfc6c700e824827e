package com.cybezo.model.permission;

/**
 * What the user may do with an item; the server names them in an item's "permissions".
 */
public enum Permissions {
    item_preview,
    item_download,
    item_upload,
    item_delete,
    item_restore,
    item_share,
    edit_properties,
    item_create_collab,
    item_create_comment;

    public static boolean contains(Permissions[] permissions, Permissions permission) {
        for (Permissions p : permissions) {
            if (p == permission) {
                return true;
            }
        }
        return false;
    }
}
