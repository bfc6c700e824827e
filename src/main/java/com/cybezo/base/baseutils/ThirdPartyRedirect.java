package com.cybezo.base.baseutils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.cybezo.ext.AppDebug;

/**
 * Hands an intent to another app. A device without an app for it stays where it is.
 */
public class ThirdPartyRedirect {

    public static void open(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppDebug.warn("ThirdPartyRedirect", "No app opens " + intent, e);
        }
    }
}
