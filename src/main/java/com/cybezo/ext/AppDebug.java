package com.cybezo.ext;

import android.util.Log;

/**
 * The app's log lines, under the tag each caller gives.
 */
public class AppDebug {

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void warn(String tag, String message, Throwable throwable) {
        Log.w(tag, message, throwable);
    }

    public static void logError(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
