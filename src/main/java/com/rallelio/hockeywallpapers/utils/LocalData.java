package com.rallelio.hockeywallpapers.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.rallelio.hockeywallpapers.preferences.Constants;

/**
 * Keeps the daily reminder's hour and minute, set at first launch, so AlarmReceiver can arm the
 * alarm again after a reboot.
 */
public class LocalData {

    private static final String REMINDER_HOUR_KEY = "REMINDER_HOUR_KEY";
    private static final String REMINDER_MIN_KEY = "REMINDER_MIN_KEY";

    private SharedPreferences prefs;

    public LocalData(Context context) {
        prefs = context.getSharedPreferences(Constants.PREFS, Context.MODE_PRIVATE);
    }

    public void set_hour(int hour) {
        prefs.edit().putInt(REMINDER_HOUR_KEY, hour).apply();
    }

    public int get_hour() {
        return prefs.getInt(REMINDER_HOUR_KEY, 0);
    }

    public void set_min(int min) {
        prefs.edit().putInt(REMINDER_MIN_KEY, min).apply();
    }

    public int get_min() {
        return prefs.getInt(REMINDER_MIN_KEY, 0);
    }
}
