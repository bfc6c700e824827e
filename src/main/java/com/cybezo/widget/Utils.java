/*
 * Converts density-independent pixels to whole screen pixels, rounded.
 */
package com.cybezo.widget;

import android.content.Context;

public class Utils {

    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
