package com.cybezo.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.cybezo.CybezoApplication;

/**
 * A named store of the app's small settings, kept in the SharedPreferences of that name.
 */
public class StorageProvider {
    private final SharedPreferences preferences;

    private StorageProvider(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static StorageProvider getProvider(String name) {
        return new StorageProvider(CybezoApplication.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    /**
     * False when the key was never set.
     */
    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }
}
