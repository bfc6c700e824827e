package com.cybezo.base.tab;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * One tab of a TabLayoutManager: its title, its tag and the page it shows.
 */
public class TabInfo {
    public final String title;
    public final String tag;
    final Class<? extends Fragment> pageClass;
    final Bundle arguments;
    final boolean made;

    TabInfo(String title, String tag, Class<? extends Fragment> pageClass, Bundle arguments, boolean made) {
        this.title = title;
        this.tag = tag;
        this.pageClass = pageClass;
        this.arguments = arguments;
        this.made = made;
    }
}
