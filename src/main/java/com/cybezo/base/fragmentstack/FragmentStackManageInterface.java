package com.cybezo.base.fragmentstack;

import com.cybezo.base.actionbar.ActionLayoutManager;

/**
 * What holds a stack of pages: the stack, and the action bar its pages are shown under.
 */
public interface FragmentStackManageInterface {
    FragmentStackManager getFragmentStackManager();

    ActionLayoutManager getActionLayoutManager();
}
