package com.cybezo.base.anim;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import com.cybezo.zjut.R;

/**
 * The app's screen transitions and view animations.
 */
public class CybezoAnimationUtils {

    /**
     * Called right after starting an activity: it slides in from the bottom over the current one.
     */
    public static void overrideEnterAnimation(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_bottom_in, R.anim.anim_activity_no_change);
    }

    /**
     * Called right after finish(): the activity slides out to the bottom.
     */
    public static void overrideExitAnimation(Activity activity) {
        activity.overridePendingTransition(R.anim.anim_activity_no_change, R.anim.slide_bottom_out);
    }

    /**
     * Shakes the view sideways by distance pixels, times times, in duration milliseconds.
     */
    public static void shake(View view, int distance, int times, long duration, Animation.AnimationListener listener) {
        Animation animation = new TranslateAnimation(0, distance, 0, 0);
        animation.setInterpolator(new CycleInterpolator(times));
        animation.setDuration(duration);
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }
}
