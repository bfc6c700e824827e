package com.cybezo.router;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.cybezo.CybezoRedirector;
import com.cybezo.model.config.CybezoConfiguration;

/**
 * Links into the app. The launcher keeps the intent it routes here until the user may go on
 * (signed in, permissions given); a link of the app's scheme ("zjut://share/UNIQUE_NAME", a
 * received share link) opens its screen.
 */
public class RouterManager {
    private static Intent intentData;

    public enum UriFrom {
        /**
         * A link opened from a web page or another app.
         */
        wap
    }

    public static void setIntentData(Intent intent) {
        intentData = intent;
    }

    public static Intent getIntentData() {
        return intentData;
    }

    /**
     * Once signed in: opens the link of the intent kept while the user had to sign in, and
     * forgets it.
     */
    public static boolean handleIntentData(Activity activity) {
        Intent intent = intentData;
        intentData = null;
        return intent != null && handleWapUri(activity, intent.getData(), UriFrom.wap);
    }

    /**
     * True when the link was one of the app's and its screen was opened.
     */
    public static boolean handleWapUri(Activity activity, Uri uri, UriFrom from) {
        if (uri == null || !CybezoConfiguration.ENTERPRISE_INFO.equals(uri.getScheme())) {
            return false;
        }
        if ("share".equals(uri.getHost()) && !TextUtils.isEmpty(uri.getLastPathSegment())) {
            CybezoRedirector.openShareInfo(activity, null, uri.getLastPathSegment());
            return true;
        }
        return false;
    }
}
