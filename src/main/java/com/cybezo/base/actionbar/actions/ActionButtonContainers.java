package com.cybezo.base.actionbar.actions;

import java.util.EnumMap;
import java.util.Map;

/**
 * The place an action bar icon takes: one per action. An icon given the place of another action
 * shows there instead of that action's icon.
 */
public final class ActionButtonContainers {
    private static final Map<Action, ActionButtonContainers> CONTAINERS = new EnumMap<>(Action.class);

    private ActionButtonContainers() {
    }

    public static synchronized ActionButtonContainers of(Action action) {
        ActionButtonContainers container = CONTAINERS.get(action);
        if (container == null) {
            container = new ActionButtonContainers();
            CONTAINERS.put(action, container);
        }
        return container;
    }
}
