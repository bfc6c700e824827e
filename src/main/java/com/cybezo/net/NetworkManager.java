/*
 * Stores the sign-in token in a private settings file and reads it back on each call, so every
 * read sees the latest stored value.
 */
package com.cybezo.net;

import android.content.Context;
import android.content.SharedPreferences;

import com.cybezo.CybezoApplication;

/**
 * Keeps the sign-in token in the app's settings, so that it outlives the process.
 */
public class NetworkManager {
    public static final String TOKEN_HEADER = "Authorization";
    private static final String PREFS = "network";
    private static final String KEY_TOKEN = "token";

    private static SharedPreferences prefs() {
        return CybezoApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean hasToken() {
        return getToken() != null;
    }

    public static String getToken() {
        return prefs().getString(KEY_TOKEN, null);
    }

    public static void setToken(String token) {
        // apply updates the in-memory value at once and writes to disk later; passing null removes
        // the token, so hasToken becomes false.
        prefs().edit().putString(KEY_TOKEN, token).apply();
    }
}
