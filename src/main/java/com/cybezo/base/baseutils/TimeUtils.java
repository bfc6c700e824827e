package com.cybezo.base.baseutils;

import android.content.res.Resources;
import android.text.format.DateUtils;

import com.cybezo.zjut.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * How long ago something happened, as the lists show it.
 */
public class TimeUtils {

    /**
     * seconds is a time in seconds since 1970: under a minute ago gives "Just now", under an hour
     * the minutes, earlier today the hours, before that the date and time.
     */
    public static String formatTime(Resources resources, long seconds) {
        long millis = seconds * 1000L;
        long elapsed = System.currentTimeMillis() - millis;
        if (elapsed < DateUtils.MINUTE_IN_MILLIS) {
            return resources.getString(R.string.time_just_now);
        }
        if (elapsed < DateUtils.HOUR_IN_MILLIS) {
            return resources.getString(R.string.time_minutes_ago, elapsed / DateUtils.MINUTE_IN_MILLIS);
        }
        if (DateUtils.isToday(millis)) {
            return resources.getString(R.string.time_hours_ago, elapsed / DateUtils.HOUR_IN_MILLIS);
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
    }
}
