package com.cybezo.widget.optiondialog;

import android.support.v4.app.FragmentManager;

/**
 * A host that option dialogs are shown in: the app's activities.
 */
public interface OptionDialogManagerImpl {
    FragmentManager getSupportFragmentManager();
}
