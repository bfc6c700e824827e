/*
 * A dialog fragment without a title bar that tells one optional listener when it is started,
 * cancelled and dismissed. show takes a host object and shows the dialog through that host's
 * support fragment manager.
 */
package com.cybezo.widget.optiondialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Base of the app's option dialogs (menus shown over a page). It reports being shown, dismissed
 * and cancelled to its state listener.
 */
public abstract class OptionDialog extends DialogFragment {

    public interface OnDialogStateChangeListener {
        void onShow();

        void onDismiss();

        void onCancel();
    }

    private OnDialogStateChangeListener onDialogStateChangeListener;

    public void setOnDialogStateChangeListener(OnDialogStateChangeListener listener) {
        onDialogStateChangeListener = listener;
    }

    public void show(OptionDialogManagerImpl host, String tag) {
        show(host.getSupportFragmentManager(), tag);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so the style is in place before the dialog is built.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs again each time the fragment restarts, such as on returning from another
        // screen, so onShow can fire more than once while the dialog is showing.
        if (onDialogStateChangeListener != null) {
            onDialogStateChangeListener.onShow();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (onDialogStateChangeListener != null) {
            onDialogStateChangeListener.onCancel();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDialogStateChangeListener != null) {
            onDialogStateChangeListener.onDismiss();
        }
    }
}
