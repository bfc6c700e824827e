package com.cybezo.security.lock;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

import com.cybezo.CybezoApplication;
import com.cybezo.security.SecurityUtils;
import com.cybezo.zjut.R;

/**
 * The app lock, kept on this device only: the number or pattern password (as a hash), the
 * fingerprint and auto-exit switches, the auto-lock delay and the count of wrong entries. It
 * watches the app's activities and puts LockViewActivity over the one that comes back once the app
 * has been away for the delay (or at start), with "from_class" naming it.
 */
public class LockManager {
    /**
     * With auto-exit on, this many wrong entries in a row exit the app.
     */
    static final int MAX_ERROR_COUNT = 5;
    private static final String NUMBER_PASSWORD = "number_password";
    private static final String PATTERN_PASSWORD = "pattern_password";
    private static final String FINGERPRINT = "fingerprint_enabled";
    private static final String AUTO_EXIT = "auto_exit_enabled";
    private static final String AUTO_LOCK_TIME = "auto_lock_time";
    private static final String ERROR_COUNT = "error_count";
    private static LockManager instance;

    public enum Status {
        locked, unlocked
    }

    private final Context context;
    private final SharedPreferences preferences;
    private Status status = Status.locked;
    private int startedActivities;
    private long backgroundSince;

    private LockManager(Context context) {
        this.context = context.getApplicationContext();
        preferences = this.context.getSharedPreferences("cybezo_lock", Context.MODE_PRIVATE);
    }

    public static synchronized LockManager getInstance() {
        if (instance == null) {
            instance = new LockManager(CybezoApplication.getInstance());
        }
        return instance;
    }

    /**
     * Starts watching the app's activities; called once by the Application.
     */
    public static synchronized void init(Application application) {
        instance = new LockManager(application);
        application.registerActivityLifecycleCallbacks(instance.new ActivityWatcher());
    }

    private class ActivityWatcher implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            startedActivities++;
            if (startedActivities == 1 && backgroundSince > 0 && SystemClock.elapsedRealtime() - backgroundSince >= getAutoLockTime()) {
                status = Status.locked;
            }
            showLockIfNeeded(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedActivities--;
            if (startedActivities == 0) {
                backgroundSince = SystemClock.elapsedRealtime();
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    /**
     * A screen that is closing already (the launcher's router) is left to the one it opens.
     */
    private void showLockIfNeeded(Activity activity) {
        if (status != Status.locked || !isLockEnabled() || activity instanceof LockViewActivity || activity.isFinishing()) {
            return;
        }
        Intent intent = new Intent(activity, LockViewActivity.class);
        intent.putExtra("from_class", activity.getClass());
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    private boolean isLockEnabled() {
        return isNumberLockEnabled() || isPatternLockEnabled();
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public boolean isNumberLockEnabled() {
        return preferences.contains(NUMBER_PASSWORD);
    }

    public boolean isPatternLockEnabled() {
        return preferences.contains(PATTERN_PASSWORD);
    }

    /**
     * Turns the number lock on with a new password; the app counts as unlocked now.
     */
    public void setNumberPassword(String password) {
        preferences.edit().putString(NUMBER_PASSWORD, SecurityUtils.sha512(password)).remove(PATTERN_PASSWORD)
                .putInt(ERROR_COUNT, 0).apply();
        status = Status.unlocked;
    }

    public boolean verifyNumberPassword(String password) {
        return verify(NUMBER_PASSWORD, password);
    }

    public boolean verifyPatternPassword(String pattern) {
        return verify(PATTERN_PASSWORD, pattern);
    }

    /**
     * A right entry clears the count of wrong ones; a wrong one adds to it, and with auto-exit on
     * the last allowed one exits the app.
     */
    private boolean verify(String key, String input) {
        String hash = preferences.getString(key, null);
        boolean verified = hash != null && hash.equals(SecurityUtils.sha512(input));
        int errors = verified ? 0 : getErrorCount() + 1;
        preferences.edit().putInt(ERROR_COUNT, errors).apply();
        if (!verified && isAutoExitEnabled() && errors >= MAX_ERROR_COUNT) {
            CybezoApplication.getInstance().exitApp();
        }
        return verified;
    }

    public boolean shouldShowErrorCount() {
        return getErrorCount() > 0;
    }

    public int getErrorCount() {
        return preferences.getInt(ERROR_COUNT, 0);
    }

    /**
     * Clears the lock and all its settings.
     */
    public void disableLock(Context context) {
        preferences.edit().clear().apply();
        status = Status.unlocked;
    }

    public long getAutoLockTime() {
        return preferences.getLong(AUTO_LOCK_TIME, 0);
    }

    public void setAutoLockTime(long millis) {
        preferences.edit().putLong(AUTO_LOCK_TIME, millis).apply();
    }

    /**
     * The delay as the auto-lock row shows it: "Immediately", "30 seconds", "2 minutes".
     */
    public String getAutoLockModeText(Context context) {
        long millis = getAutoLockTime();
        if (millis == 0) {
            return context.getString(R.string.immediately);
        }
        if (millis < 60 * 1000) {
            return context.getString(R.string.time_format_second, (int) (millis / 1000));
        }
        return context.getString(R.string.time_format_minute, (int) (millis / 60 / 1000));
    }

    public boolean isAutoExitEnabled() {
        return preferences.getBoolean(AUTO_EXIT, false);
    }

    public void setAutoExitEnabled(boolean enabled) {
        preferences.edit().putBoolean(AUTO_EXIT, enabled).apply();
    }

    public boolean isFingerprintEnabled() {
        return preferences.getBoolean(FINGERPRINT, false);
    }

    public void setFingerprintEnabled(boolean enabled) {
        preferences.edit().putBoolean(FINGERPRINT, enabled).apply();
    }

    /**
     * The lock screen offers the fingerprint when it is switched on and the device can read one.
     */
    public boolean canUnlockWithFingerprint() {
        FingerprintManagerCompat manager = FingerprintManagerCompat.from(context);
        return isFingerprintEnabled() && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
    }

    /**
     * A fingerprint that matched on the lock screen counts as a right entry.
     */
    public void setFingerprintVerified(boolean verified) {
        if (verified) {
            preferences.edit().putInt(ERROR_COUNT, 0).apply();
        }
    }
}
