package com.cybezo.model;

import java.util.List;

/**
 * The answer to inviting people outside the enterprise by email or phone: the identifiers that
 * were already collaborators, that were not valid, and that belong to the collaborating
 * enterprise itself.
 */
public class ExternalCollaberInviteResponse {
    public List<String> identifiers_exist;
    public List<String> identifiers_invalid;
    public List<String> identifiers_inside;

    public boolean hasExist() {
        return identifiers_exist != null && !identifiers_exist.isEmpty();
    }

    /**
     * Whether an identifier containing the given one (an identifier may carry a country code)
     * belongs to the collaborating enterprise.
     */
    public boolean isInsideCollaber(String identifier) {
        if (identifiers_inside != null) {
            for (String inside : identifiers_inside) {
                if (inside.contains(identifier)) {
                    return true;
                }
            }
        }
        return false;
    }
}
