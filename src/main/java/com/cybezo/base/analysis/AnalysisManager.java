package com.cybezo.base.analysis;

import android.content.Context;

import com.cybezo.ext.AppDebug;

/**
 * Stand-in for the app's analytics service, which cannot be had: each event is written to the
 * log and goes nowhere else.
 */
public class AnalysisManager {
    private static final String TAG = "AnalysisManager";

    public static void onEvent(Context context, EventType eventType) {
        AppDebug.debug(TAG, eventType.name());
    }

    /**
     * A tap on the menu entry with this text.
     */
    public static void trackMenuClick(Context context, String menuText) {
        AppDebug.debug(TAG, "menu " + menuText);
    }
}
