package com.cybezo.base.framework;

import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;

/**
 * A page, activity or fragment, as presenters and view models see it: its host activity, its
 * context and fragment manager, its main thread, its error handling.
 */
public interface BasePageInterface extends LifecycleOwner {

    BaseActivity getActivityContext();

    Context getContext();

    FragmentManager getSupportFragmentManager();

    void runOnUiThread(Runnable action);

    void postDelayed(Runnable action, long delayMillis);

    void startActivityForResult(Intent intent, int requestCode);

    /**
     * Tells the user what went wrong; true when the error is taken care of.
     */
    boolean handleException(Throwable throwable);

    /**
     * Tells the user what went wrong, then runs the follow-up (a retry, leaving the page) on the
     * main thread.
     */
    void handleException(Throwable throwable, Runnable followUp);
}
