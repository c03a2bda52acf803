/*
 * Wraps one private SharedPreferences file, named by Constants.PREFS, in static getters and
 * setters so that screens share values such as the rating, the visit counter, first-run flags and
 * per-background states. Each setter writes a single key and commits it with apply, which updates
 * the in-memory values at once and writes to disk in the background. Each getter returns a default
 * until its key is first written. The defaults differ per key (0, 1, 7 or true), so callers cannot
 * take an unwritten value to be zero.
 */
package com.rallelio.hockeywallpapers.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class AppsPrefs {

    /**
     * Callers treat any stored value above 0 as already rated; until this is called, getRating
     * returns 0.0f.
     */
    public static void setRating(Context context, float rating) {
        SharedPreferences prefs = context.getSharedPreferences(Constants.PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(Constants.KEY_RATING, rating);
        editor.apply();
    }

    public static float getRating(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(Constants.PREFS, Context.MODE_PRIVATE);
        return prefs.getFloat(Constants.KEY_RATING, 0.0f);
    }

    /**
     * Holds the visit counter that CrossPromoOfferWallActivity cycles from 0 to 3 to decide when
     * to offer the rate dialog.
     */
    public static void setNumEntries(Context context, int numEntries) {
        SharedPreferences prefs = context.getSharedPreferences(Constants.PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(Constants.KEY_RATING_NUM_ENTRIES, numEntries);
        editor.apply();
    }

    public static int getNumEntries(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(Constants.PREFS, Context.MODE_PRIVATE);
        return prefs.getInt(Constants.KEY_RATING_NUM_ENTRIES, 0);
    }

    /**
     * Writes only false, so isGDPR moves from its default true to false once, and nothing in this
     * class sets it back.
     */
    public static void setGDPR(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(Constants.PREFS,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(Constants.GDPR_DIALOG_KEY, false);
        editor.apply();
    }

    public static boolean isGDPR(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(Constants.PREFS, Context.MODE_PRIVATE);
        return prefs.getBoolean(Constants.GDPR_DIALOG_KEY, true);
    }

    /**
     * Same one-way flag as setGDPR: isFTUE stays true until the first call and false after that.
     */
    public static void setFTUE(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(Constants.PREFS,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(Constants.IS_FTUE_KEY, false);
        editor.apply();
    }

    public static boolean isFTUE(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(Constants.PREFS, Context.MODE_PRIVATE);
        return prefs.getBoolean(Constants.IS_FTUE_KEY, true);
    }

    /**
     * Each background number gets its own entry: key 5 is stored under BCKGRD_ + "5".
     */
    public static void setBckgrdState(Context context, int key, boolean isActive) {
        SharedPreferences prefs = context.getSharedPreferences(Constants.PREFS,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(Constants.BCKGRD_ + Integer.toString(key), isActive);
        editor.apply();
    }

    public static boolean isBckgrdAvailable(Context context, int key) {
        SharedPreferences prefs = context.getSharedPreferences(Constants.PREFS, Context.MODE_PRIVATE);
        // A background whose key was never written counts as available, because the default is
        // true.
        return prefs.getBoolean((Constants.BCKGRD_ + Integer.toString(key)), true);
    }

    public static void setNumPremiumImgs(Context context, int numImages) {
        SharedPreferences prefs = context.getSharedPreferences(Constants.PREFS,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(Constants.NUM_PREMIUM_IMGS_KEY, numImages);
        editor.apply();
    }

    public static int getNumPremiumImgs(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(Constants.PREFS, Context.MODE_PRIVATE);
        // Returns 7 until setNumPremiumImgs stores another count.
        return prefs.getInt(Constants.NUM_PREMIUM_IMGS_KEY, 7);
    }

    public static void setNumDaysForNotification(Context context, int numDays) {
        SharedPreferences prefs = context.getSharedPreferences(Constants.PREFS,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(Constants.NUM_DAYS_FOR_NOTIFICATION, numDays);
        editor.apply();
    }

    public static int getNumDaysForNotification(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(Constants.PREFS, Context.MODE_PRIVATE);
        return prefs.getInt(Constants.NUM_DAYS_FOR_NOTIFICATION, 0);
    }

    public static void setShortcutBadgeCount(Context context, int badgeCount) {
        SharedPreferences prefs = context.getSharedPreferences(Constants.PREFS,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(Constants.SHORTCUT_BADGE_COUNT_KEY, badgeCount);
        editor.apply();
    }

    public static int getShortcutBadgeCount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(Constants.PREFS, Context.MODE_PRIVATE);
        return prefs.getInt(Constants.SHORTCUT_BADGE_COUNT_KEY, 0);
    }

    /**
     * Reads the current value through getNumSettingWallpapers before writing. Because that getter
     * defaults to 1, the first call stores 2 rather than 1.
     */
    public static void incrementNumSettingWallpapers(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(Constants.PREFS,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(Constants.NUM_SETTING_WALLPAPERS_KEY, (AppsPrefs.getNumSettingWallpapers(context) + 1));
        editor.apply();
    }

    public static int getNumSettingWallpapers(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(Constants.PREFS, Context.MODE_PRIVATE);
        // The default is 1, not 0, so an app that has never set a wallpaper already reports one.
        return prefs.getInt(Constants.NUM_SETTING_WALLPAPERS_KEY, 1);
    }
}
