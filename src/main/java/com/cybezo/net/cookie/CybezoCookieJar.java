/*
 * Stores cookies as strings in a private settings file, one string set per host; saving merges new
 * cookies in by name, and loading parses them back and drops expired ones. Before init, saves do
 * nothing and loads return empty.
 */
package com.cybezo.net.cookie;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Keeps the server's cookies, per host, in the app's settings once init has been called.
 */
public class CybezoCookieJar implements CookieJar {
    private static final String PREFS = "cookies";

    private SharedPreferences prefs;

    public void init(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void clear(Context context) {
        // Works without init, since it opens the file itself.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        if (prefs == null) {
            return;
        }
        // Stored cookies whose name matches an incoming one are dropped and the rest kept,
        // ignoring domain and path; with a=1 and b=2 stored and b=3 received, the set becomes a=1
        // and b=3.
        Set<String> kept = new HashSet<>();
        for (Cookie cookie : load(url)) {
            boolean replaced = false;
            for (Cookie update : cookies) {
                replaced |= update.name().equals(cookie.name());
            }
            if (!replaced) {
                kept.add(cookie.toString());
            }
        }
        for (Cookie cookie : cookies) {
            kept.add(cookie.toString());
        }
        prefs.edit().putStringSet(url.host(), kept).apply();
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        for (Cookie cookie : load(url)) {
            // Grouping is by host only, so this still checks domain, path and the secure flag
            // against the URL.
            if (cookie.matches(url)) {
                result.add(cookie);
            }
        }
        return result;
    }

    private List<Cookie> load(HttpUrl url) {
        List<Cookie> cookies = new ArrayList<>();
        if (prefs != null) {
            for (String value : prefs.getStringSet(url.host(), new HashSet<String>())) {
                Cookie cookie = Cookie.parse(url, value);
                // Expired cookies are skipped here, so the next save for the host also leaves them
                // out.
                if (cookie != null && cookie.expiresAt() > System.currentTimeMillis()) {
                    cookies.add(cookie);
                }
            }
        }
        return cookies;
    }
}
