package com.cybezo.widget.view;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that ignores a click coming less than a second after the last one it passed on.
 */
public abstract class QuickClickLimitListener implements View.OnClickListener {
    private static final long INTERVAL_MILLIS = 1000;
    private long lastClickTime = -INTERVAL_MILLIS;

    public abstract void onLimitedClick(View view);

    @Override
    public void onClick(View view) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime >= INTERVAL_MILLIS) {
            lastClickTime = now;
            onLimitedClick(view);
        }
    }
}
