package com.cybezo.model.item;

/**
 * What was last done to an item.
 */
public class ActionStatus {

    public enum ActionType {
        created,
    }
}
