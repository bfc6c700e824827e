/*
 * Shows a short toast from any context.
 */
package com.cybezo.base.dialog.toast;

import android.content.Context;
import android.support.annotation.StringRes;
import android.widget.Toast;

/**
 * A short message over whatever screen is showing.
 */
public class MessageToast {

    public static void show(Context context, String message) {
        // Built from the application context, so the toast does not depend on the given screen.
        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, @StringRes int messageRes) {
        show(context, context.getString(messageRes));
    }
}
