/*
 * Handles the daily alarm broadcast, and on boot completion only re-arms that alarm from the
 * stored hour and minute. On an alarm it either unlocks one locked premium wallpaper, when premium
 * unlocks remain, or advances a seven-step day counter. A notification is posted only when that
 * step leaves notifyState at 0 and the "prefs_notification" preference, default true, is on. The
 * unlocked wallpaper's index is passed along so the notification can show that image.
 */
package com.rallelio.hockeywallpapers.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rallelio.hockeywallpapers.R;
import com.rallelio.hockeywallpapers.preferences.AppsPrefs;
import com.rallelio.hockeywallpapers.preferences.Constants;
import com.rallelio.hockeywallpapers.screens.SplashActivity;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction() != null && context != null) {
            // Boot clears scheduled alarms, so the reminder is rescheduled with this receiver as
            // its target, and the method returns before any unlock or counter step.
            if (intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) {

                Class<?> cls = AlarmReceiver.class;
                LocalData localData = new LocalData(context);

                NotificationAndDailyGiftScheduler.setReminder(context, cls, localData.get_hour(), localData.get_min());
                return;
            }
        }


        String notification_title = context.getResources().getString(R.string.notification_title);
        String notification_message = context.getResources().getString(R.string.notification_message);
        // notification is shown only when this ends up 0
        int notifyState = -1;
        int nextImg = 0;
        if (AppsPrefs.getNumPremiumImgs(context) > 0) {
            notification_title = context.getResources().getString(R.string.notification_title_gift);
            notification_message = context.getResources().getString(R.string.notification_message_gift);
            // unlock the first still locked premium wallpaper at index i*delta + (i-1)
            int total = 36;
            float percentage80 = ((float) 80 * total) / 100;

            // With total 36, 80% is 28.8 and the remainder is 7.2, giving a ratio of 4.0, so delta
            // is 4. The candidates i*4+(i-1) are then 4, 9, 14, 19, 24, 29 and 34 for i = 1..7.
            // From i = 8 on (39 and up) they fall outside 36 and are skipped.
            int delta = Math.round(percentage80 / (total - percentage80));


            int first_even_index_after_80_per = (int) Math.floor(percentage80);

            // If all seven candidates are already available, nothing is unlocked, the premium
            // count is not lowered and notifyState stays -1, so no notification follows.
            for (int i = 1; i < first_even_index_after_80_per; i++) {
                int next_premium_bckgrd_index = (i * delta + (i - 1));

                if (next_premium_bckgrd_index < total) {
                    if (!AppsPrefs.isBckgrdAvailable(context, next_premium_bckgrd_index)) {
                        nextImg = next_premium_bckgrd_index;
                        AppsPrefs.setBckgrdState(context, nextImg, true);
                        AppsPrefs.setNumPremiumImgs(context, AppsPrefs.getNumPremiumImgs(context) - 1);
                        notifyState = 0;
                        break;
                    }
                }
            }
        } else {// DAY COUNTER CYCLES 0..6, NOTIFICATION ONLY WHEN IT WRAPS TO 0
            int days = AppsPrefs.getNumDaysForNotification(context);
            // Any stored value below 6 simply increments. For example, 6 becomes 0 and notifies,
            // while 0 becomes 1 and does not.
            if (days >= 6)
                days = -1;
            days++;
            AppsPrefs.setNumDaysForNotification(context, days);
            notifyState = days;
        }


        boolean isNotificationAllowed = context.getSharedPreferences(Constants.SHARED_PREFS_NAME, Context.MODE_PRIVATE).getBoolean("prefs_notification", true);
        if (isNotificationAllowed && notifyState == 0) {
            NotificationAndDailyGiftScheduler.showNotification(context, SplashActivity.class, notification_title, notification_message, nextImg);
        }

    }

}
