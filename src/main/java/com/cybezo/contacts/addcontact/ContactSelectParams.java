package com.cybezo.contacts.addcontact;

import java.io.Serializable;

/**
 * How a colleague picker behaves: who is left out of its lists (the user, inactive members),
 * whether several members and groups may be picked, and at most how many.
 */
public class ContactSelectParams implements Serializable {
    public boolean filterMe;
    public boolean filterInactive;
    public boolean allowMultiple = true;
    public boolean departmentVisible;
    public boolean selectUser = true;
    public boolean selectGroup;
    public int maxCount = Integer.MAX_VALUE;

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final ContactSelectParams params = new ContactSelectParams();

        public Builder selectUser(boolean selectUser) {
            params.selectUser = selectUser;
            return this;
        }

        public Builder multiSelect(boolean multiSelect) {
            params.allowMultiple = multiSelect;
            return this;
        }

        public Builder selectGroup(boolean selectGroup) {
            params.selectGroup = selectGroup;
            return this;
        }

        public Builder excludeSelf(boolean excludeSelf) {
            params.filterMe = excludeSelf;
            return this;
        }

        public Builder maxCount(int maxCount) {
            params.maxCount = maxCount;
            return this;
        }

        public ContactSelectParams build() {
            return params;
        }
    }
}
