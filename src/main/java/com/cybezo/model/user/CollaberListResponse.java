package com.cybezo.model.user;

import java.util.List;

/**
 * A folder's collaborators: those who accepted and those still invited, and the user's own role.
 */
public class CollaberListResponse {
    public List<Collaber> accepted_collabs;
    public List<Collaber> unaccepted_collabs;
    public String final_role;

    public List<Collaber> getAccepted_collabs() {
        return accepted_collabs;
    }

    public List<Collaber> getUnaccepted_collabs() {
        return unaccepted_collabs;
    }

    /**
     * The user's own entry, or null.
     */
    public Collaber findSelf() {
        Collaber self = findSelf(accepted_collabs);
        return self != null ? self : findSelf(unaccepted_collabs);
    }

    private static Collaber findSelf(List<Collaber> collabers) {
        if (collabers != null) {
            for (Collaber collaber : collabers) {
                if (collaber.current_user) {
                    return collaber;
                }
            }
        }
        return null;
    }
}
