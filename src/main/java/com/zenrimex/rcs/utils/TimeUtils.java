/*
 * Turns Unix timestamps in seconds into display strings in the device's default locale and time
 * zone. It also turns call durations in seconds into text with localized hour, minute and second
 * units. Every timestamp is multiplied by 1000 because Java dates take milliseconds.
 */
package com.zenrimex.rcs.utils;

import android.text.format.Time;

import com.zenrimex.rcs.ui.RcsApp;
import com.zenrimex.uc.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    public static String formatDate(long time) {
        Time thenTime = new Time();
        thenTime.set(time * 1000L);
        Time nowTime = new Time();
        nowTime.setToNow();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return formatter.format(new Date(time * 1000L));
    }

    public static String formatTime(long time) {
        Time thenTime = new Time();
        thenTime.set(time * 1000L);
        Time nowTime = new Time();
        nowTime.setToNow();
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return formatter.format(new Date(time * 1000L));
    }

    /**
     * Picks the pattern by comparing the timestamp with now. The same calendar day gives "HH:mm",
     * and up to 7 days earlier in the same year gives the weekday name. Otherwise the same year
     * gives "MM-dd", and any other year gives "yyyy-MM-dd".
     */
    public static String formatRelativeDate(long time) {
        Time thenTime = new Time();
        thenTime.set(time * 1000L);
        Time nowTime = new Time();
        nowTime.setToNow();
        SimpleDateFormat formatter;
        if (nowTime.year == thenTime.year && nowTime.month == thenTime.month && nowTime.monthDay == thenTime.monthDay) {
            formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
        } else if (nowTime.year == thenTime.year && (nowTime.yearDay - thenTime.yearDay <= 7)) {
            formatter = new SimpleDateFormat("EEEE", Locale.getDefault());
        } else if (nowTime.year == thenTime.year) {
            formatter = new SimpleDateFormat("MM-dd", Locale.getDefault());
        } else {
            formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        }
        return formatter.format(new Date(time * 1000L));
    }

    /**
     * Example: 3725 gives hour 1, leaving 125, then min 2 and sec 5, so the text is "1", the hour
     * unit, "02", the minute unit, "05" and the second unit. Minutes are zero-padded even when
     * they lead, and the seconds-only form is unpadded.
     */
    public static String formatDuration(int duration) {
        int hour = duration / 3600;
        duration -= hour * 3600;
        int min = duration / 60;
        duration -= min * 60;
        int sec = duration;
        if (hour > 0) {
            return String.format("%d%s%02d%s%02d%s", hour, RcsApp.appContext.getString(R.string.hour), min, RcsApp.appContext.getString(R.string.minute),
                    sec, RcsApp.appContext.getString(R.string.second));
        } else if (min > 0) {
            return String.format("%02d%s%02d%s", min, RcsApp.appContext.getString(R.string.minute),
                    sec, RcsApp.appContext.getString(R.string.second));
        } else {
            return String.format("%d%s", sec, RcsApp.appContext.getString(R.string.second));
        }
    }

}
