/*
 * Shows a one-time tip in a popup under an anchor view. Each public method names one guide by a
 * fixed key and text. showOnce looks the key up in a private preferences file and returns at once
 * if it is set; otherwise it marks the key and shows the popup. The record lives only in that
 * file, so clearing the app's data shows every tip again.
 */
package com.cybezo.base.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cybezo.zjut.R;

/**
 * Coach marks: a tip under a control, shown once per user guide on this device. Tapping the tip
 * closes it.
 */
public class UserGuide {
    /**
     * Name of the preferences file; each key in it is a guide name, mapped to true once that guide
     * has been shown.
     */
    private static final String PREFERENCES = "user_guide";

    /**
     * The home page's guide, under its title, which switches spaces.
     */
    public static void show(Context context, View anchor) {
        showOnce(context, anchor, "home", R.string.user_guide_home);
    }

    public static void showMarkGuide(Context context, View anchor) {
        showOnce(context, anchor, "mark", R.string.user_guide_mark);
    }

    public static void showUploadGuide(Context context, View anchor) {
        showOnce(context, anchor, "upload", R.string.user_guide_upload);
    }

    public static void showMessageFilterGuide(Context context, View anchor) {
        showOnce(context, anchor, "message_filter", R.string.user_guide_message_filter);
    }

    private static void showOnce(Context context, View anchor, String guide, @StringRes int text) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        if (preferences.getBoolean(guide, false)) {
            return;
        }
        // The flag is written before the popup is shown, so a tip counts as seen once it has been
        // tried, even if the user never taps it; apply saves in the background.
        preferences.edit().putBoolean(guide, true).apply();
        TextView tip = (TextView) LayoutInflater.from(context).inflate(R.layout.user_guide_tip, null);
        tip.setText(text);
        final PopupWindow popup = new PopupWindow(tip, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent window background leaves the tip's look to its own layout.
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        popup.showAsDropDown(anchor);
    }
}
