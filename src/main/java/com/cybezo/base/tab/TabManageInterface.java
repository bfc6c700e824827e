package com.cybezo.base.tab;

/**
 * A page that shows its content in tabs.
 */
public interface TabManageInterface {
    TabLayoutManager getTabLayoutManager();
}
