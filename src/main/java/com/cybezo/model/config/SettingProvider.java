package com.cybezo.model.config;

import android.content.Context;

import com.cybezo.model.json.JSON;
import com.cybezo.model.user.UserInfo;

import java.util.Locale;

/**
 * The app's kept settings.
 */
public class SettingProvider {
    private static final String PREFS = "settings";
    private static final String KEY_CONTACT = "contact";

    /**
     * Whether a kept sign-in lasts across starts of the app.
     */
    public static boolean isKeepLoginInState = true;

    /**
     * The signed-in user as kept at sign-in, or null.
     */
    public static UserInfo getContact(Context context) {
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_CONTACT, null);
        return json == null ? null : JSON.parseObject(json, UserInfo.class);
    }

    public static void saveContact(Context context, UserInfo userInfo) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_CONTACT, JSON.toJSONString(userInfo)).apply();
    }

    public static String localeToString(Locale locale) {
        return locale.toString();
    }
}
