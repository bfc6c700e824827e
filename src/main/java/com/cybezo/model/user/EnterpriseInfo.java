/*
 * Holds the enterprise's review flag and its plan type as a plain string.
 */
package com.cybezo.model.user;

import java.io.Serializable;

/**
 * The signed-in user's enterprise and its plan.
 */
public class EnterpriseInfo implements Serializable {
    public boolean is_behavior_review_enabled;
    public String plan_functional_type;

    public enum FuncType {
        pro;

        /**
         * Case-sensitive match on the enum's name: "pro" matches, while "Pro" and null do not.
         */
        public static boolean isType(String functionalType, FuncType type) {
            return type.name().equals(functionalType);
        }
    }
}
