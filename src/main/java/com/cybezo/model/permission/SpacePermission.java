package com.cybezo.model.permission;

import java.util.ArrayList;
import java.util.List;

/**
 * What the user may do at the top of a department space; the server names them in the
 * department's "permissions".
 */
public enum SpacePermission {
    create_file,
    create_folder,
    delete_folder;

    /**
     * The names the app knows; unknown names are left out.
     */
    public static SpacePermission[] parse(List<String> names) {
        List<SpacePermission> list = new ArrayList<>();
        if (names != null) {
            for (SpacePermission permission : values()) {
                if (names.contains(permission.name())) {
                    list.add(permission);
                }
            }
        }
        return list.toArray(new SpacePermission[0]);
    }

    public static boolean contains(SpacePermission[] permissions, SpacePermission permission) {
        for (SpacePermission p : permissions) {
            if (p == permission) {
                return true;
            }
        }
        return false;
    }

    public static boolean contains(List<String> names, SpacePermission permission) {
        return names != null && names.contains(permission.name());
    }
}
