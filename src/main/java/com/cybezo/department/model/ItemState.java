package com.cybezo.department.model;

/**
 * The state of a selectable row packed in one int: checked, selectable and disabled (a row that
 * may not be picked any more, for example once the selection is full).
 */
public class ItemState {
    private static final int CHECKED = 1;
    private static final int SELECTABLE = 1 << 1;
    private static final int DISABLED = 1 << 2;

    public static int withChecked(int state, boolean checked) {
        return with(state, CHECKED, checked);
    }

    public static int withSelectable(int state, boolean selectable) {
        return with(state, SELECTABLE, selectable);
    }

    public static int withDisabled(int state, boolean disabled) {
        return with(state, DISABLED, disabled);
    }

    public static boolean isChecked(int state) {
        return (state & CHECKED) != 0;
    }

    public static boolean isSelectable(int state) {
        return (state & SELECTABLE) != 0;
    }

    public static boolean isDisabled(int state) {
        return (state & DISABLED) != 0;
    }

    private static int with(int state, int flag, boolean on) {
        return on ? state | flag : state & ~flag;
    }
}
