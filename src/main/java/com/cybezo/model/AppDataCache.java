package com.cybezo.model;

import com.cybezo.CybezoApplication;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.user.UserInfo;

import java.util.Locale;

/**
 * What the running app holds in memory: the signed-in user, read from the settings on first use.
 */
public class AppDataCache {
    private static UserInfo userInfo;

    public static UserInfo getUserInfo() {
        if (userInfo == null) {
            userInfo = SettingProvider.getContact(CybezoApplication.getInstance());
        }
        return userInfo;
    }

    public static void setUserInfo(UserInfo userInfo) {
        AppDataCache.userInfo = userInfo;
    }

    public static Locale getLocale() {
        return Locale.getDefault();
    }
}
