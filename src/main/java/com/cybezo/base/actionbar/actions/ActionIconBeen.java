package com.cybezo.base.actionbar.actions;

import android.support.annotation.DrawableRes;

/**
 * An icon of the action bar: its picture, its place, its action and a tag that names it.
 */
public class ActionIconBeen {
    @DrawableRes
    public final int drawable;
    public final ActionButtonContainers container;
    public final Action action;
    public final String tag;

    public ActionIconBeen(@DrawableRes int drawable, Action action, String tag) {
        this(drawable, ActionButtonContainers.of(action), action, tag);
    }

    public ActionIconBeen(@DrawableRes int drawable, ActionButtonContainers container, Action action, String tag) {
        this.drawable = drawable;
        this.container = container;
        this.action = action;
        this.tag = tag;
    }
}
