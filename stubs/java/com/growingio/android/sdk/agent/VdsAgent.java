package com.growingio.android.sdk.agent;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

/**
 * Stand-in for the GrowingIO analytics SDK's auto-tracking hooks, which the app's click handlers
 * and fragments call. The SDK cannot be had: every hook does nothing and no class is tracked.
 */
public class VdsAgent {

    public static void onClick(Object listener, View view) {
    }

    public static void onClick(Object listener, DialogInterface dialog, int which) {
    }

    public static void onFragmentResume(Object fragment) {
    }

    public static void onFragmentPause(Object fragment) {
    }

    public static void onFragmentHiddenChanged(Object fragment, boolean hidden) {
    }

    public static void setFragmentUserVisibleHint(Object fragment, boolean isVisibleToUser) {
    }

    public static boolean isRightClass(String className, String methodName, String methodDescriptor, String superClassName) {
        return false;
    }

    public static void showDialogFragment(DialogFragment dialogFragment, FragmentManager manager, String tag) {
    }
}
