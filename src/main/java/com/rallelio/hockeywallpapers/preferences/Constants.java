/*
 * Holds shared constant values: store link prefixes that callers complete with a package name,
 * file name parts for images, ad unit ids, a store flag, preference file and key names, and
 * gallery layout numbers. The preference keys without public are package-private, so code outside
 * the preferences package reaches those values through AppsPrefs.
 */
package com.rallelio.hockeywallpapers.preferences;

public class Constants {

    /**
     * Store-app URI prefix; a package name is appended to it. GP_ADDITIONAL_LINK is the web form
     * used when no app handles this scheme.
     */
    public static final String GP_MAIN_LINK = "market://details?id=";
    public static final String GP_ADDITIONAL_LINK = "https://play.google.com/store/apps/details?id=";
    public static final String GP_MORE_APPS_MAIN_LINK = "market://dev?id=0000000000000000000";
    public static final String GP_MORE_APPS_ADDITIONAL_LINK = "https://play.google.com/store/apps/dev?id=0000000000000000000";

    public static final String WALLPAPER_PREFIX = "wallpaper_";
    /**
     * File name under which the share task writes its JPEG, so each share overwrites the previous
     * file.
     */
    public static final String SHARE_JPG = "share.jpg";
    public static final String IMG_PREFIX = "img_";
    public static final String JPG_EXTENSION = ".jpg";

    public static final String BANNER_ID_1 = "YOUR_BANNER_AD_UNIT_ID_1";
    public static final String BANNER_ID_2 = "YOUR_BANNER_AD_UNIT_ID_2";
    public static final String BANNER_ID_3 = "YOUR_BANNER_AD_UNIT_ID_3";
    public static final String INTERSTITIAL_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    public static final String APP_ID = "YOUR_ADMOB_APP_ID";
    public static final String REWARDED_ID = "YOUR_REWARDED_AD_UNIT_ID";

    public static final String SAMSUNG_BANNER_ID =  "YOUR_SAMSUNG_BANNER_AD_UNIT_ID";
    public static final String SAMSUNG_INTERSTITIAL_ID =   "YOUR_SAMSUNG_INTERSTITIAL_AD_UNIT_ID";
    public static final String SAMSUNG_REWARDED_ID =  "YOUR_SAMSUNG_REWARDED_AD_UNIT_ID";

    public static final boolean IS_FOR_SAMSUNG_STORE = false;

    /**
     * Name of the single preference file that every AppsPrefs accessor opens.
     */
    public static final String PREFS = "Prefs";
    static final String GDPR_DIALOG_KEY = "GDPR_DIALOG_KEY";
    static final String IS_FTUE_KEY = "IS_FTUE_KEY";
    /**
     * Ends with an underscore because AppsPrefs appends the background number to it to form one
     * key per background.
     */
    static final String BCKGRD_ = "WALLPAPERS_BCKGRD_PREFS_KEY_";
    static final String NUM_PREMIUM_IMGS_KEY = "NUM_PREMIUM_IMGS_KEY";
    static final String NUM_DAYS_FOR_NOTIFICATION = "NUM_DAYS_FOR_NOTIFICATION";
    static final String SHORTCUT_BADGE_COUNT_KEY = "SHORTCUT_BADGE_COUNT_KEY";
    static final String NUM_SETTING_WALLPAPERS_KEY = "NUM_SETTING_WALLPAPERS_KEY";

    /**
     * GalleryFragment builds this many two-image rows, using image indexes 0 to 35.
     */
    public static final int NUM_LINES = 18;
    public static final int NUM_PREMIUM_BACKGROUNDS_IN_PERCENT = 20;

    public static final String KEY_RATING = "KeyRating";
    public static final String KEY_RATING_NUM_ENTRIES = "KEY_RATING_NUM_ENTRIES";

    public static final String SHARED_PREFS_NAME = "SHARED_PREFS_NAME";
}
