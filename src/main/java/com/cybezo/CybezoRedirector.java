package com.cybezo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cybezo.login.UserLoginActivity;
import com.cybezo.security.lock.LockAutoTimeChooseActivity;
import com.cybezo.security.lock.LockPasswordActivity;

/**
 * Starts the app's screens.
 */
public class CybezoRedirector {

    public static void toLogin(Context context) {
        start(context, new Intent(context, UserLoginActivity.class));
    }

    public static void toMain(Context context, Bundle extras) {
        Intent intent = new Intent(context, MainActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // Area G (process, router, security): screens of the lock, shares, reviews and approvals.

    public static void toAutoLockSetting(Activity activity) {
        start(activity, new Intent(activity, LockAutoTimeChooseActivity.class));
    }

    public static void toCreateLockPassword(Activity activity) {
        start(activity, new Intent(activity, LockPasswordActivity.class));
    }

    /**
     * From an activity, its result comes back under request code 31.
     */
    public static void toChangeLockPassword(Context context) {
        Intent intent = new Intent(context, LockPasswordActivity.class);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 31);
        } else {
            start(context, intent);
        }
    }
}
