package com.cybezo.base.fragmentstack;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * A page to open in a stack: its class, or the name of an action the stack registered, and its
 * arguments.
 */
public class FragmentIntent {
    final Class<? extends Fragment> pageClass;
    final String action;
    Bundle arguments;

    public FragmentIntent(Class<? extends Fragment> pageClass) {
        this.pageClass = pageClass;
        this.action = null;
    }

    public FragmentIntent(String action) {
        this.pageClass = null;
        this.action = action;
    }

    public FragmentIntent bundle(Bundle arguments) {
        this.arguments = arguments;
        return this;
    }
}
