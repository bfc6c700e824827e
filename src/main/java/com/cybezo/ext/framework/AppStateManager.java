/*
 * Keeps a static record of live activities by registering lifecycle callbacks in init: an activity
 * is added on create and removed on destroy. The list is a CopyOnWriteArrayList, so the loops in
 * hasActivity and finishAllActivities walk a snapshot while callbacks change it. The login flag
 * lives only in memory and is reset by init.
 */
package com.cybezo.ext.framework;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What the running app is doing: which activities live, and whether the user signed in during
 * this run.
 */
public class AppStateManager {
    private static final List<Activity> activities = new CopyOnWriteArrayList<>();
    private static boolean login;

    /**
     * Activities created before this call are never added, so it has to run before the first
     * activity is created.
     */
    public static void init(Application application) {
        activities.clear();
        login = false;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }
        });
    }

    public static boolean hasActivity(Class<? extends Activity> activityClass) {
        for (Activity activity : activities) {
            // Compares classes exactly, so an instance of a subclass does not count, and a
            // finishing or destroyed instance is skipped.
            if (activity.getClass() == activityClass && isActivityAlive(activity)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Closes every screen of the app; one that ignores finish() (the lock screen) too, with its
     * task.
     */
    public static void finishAllActivities() {
        for (Activity activity : activities) {
            activity.finish();
            // If isFinishing is still false right after finish, the activity ignored the call, so
            // its whole task is closed instead.
            if (!activity.isFinishing()) {
                activity.finishAffinity();
            }
        }
    }

    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isLogin() {
        return login;
    }

    public static void setLogin(boolean login) {
        AppStateManager.login = login;
    }
}
