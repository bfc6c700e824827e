package com.cybezo.base.tab;

/**
 * A page shown in a tab: it names its tab, and hears when its tab is selected or left.
 */
public interface TabPageInterface {
    CharSequence getTabTitle();

    default void setTabSelected(boolean selected) {
    }
}
