/*
 * Exercises AlarmReceiver by calling onReceive directly: a plain alarm unlocks a locked image and
 * posts a gift notification while there is one to give, a reminder is posted on every seventh
 * alarm once the premium count is 0, and a boot intent re-arms the daily alarm. AppsPrefs holds
 * the shared state that the tests set up and read back: the locked images, the premium-image count
 * and the shortcut badge count. The settings switch for notifications is reached through
 * PreferencesTest's helpers.
 */
package com.rallelio.hockeywallpapers.utils;

import static com.rallelio.hockeywallpapers.Harness.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.rallelio.hockeywallpapers.R;
import com.rallelio.hockeywallpapers.preferences.AppsPrefs;
import com.rallelio.hockeywallpapers.screens.PreferencesActivity;
import com.rallelio.hockeywallpapers.screens.PreferencesTest;
import com.rallelio.hockeywallpapers.screens.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    /**
     * Delivers an alarm synchronously, with an explicit intent to AlarmReceiver and no action, so
     * its effects can be checked right after the call.
     */
    private static void alarm() {
        new AlarmReceiver().onReceive(app(), new Intent(app(), AlarmReceiver.class));
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Returns the title of the first posted notification, or null if there is none, and cancels
     * all notifications so that each call sees only what was posted since the last one.
     */
    private static String posted() {
        List<Notification> all = notifications().getAllNotifications();
        String title = all.isEmpty() ? null : all.get(0).extras.getString(Notification.EXTRA_TITLE);
        ((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        return title;
    }

    @Test
    public void eachAlarmGivesTheNextLockedImageWithAGiftNotification() {
        // Only codes 4 and 14 are locked here, so two alarms give gifts and the third finds
        // nothing; code 4 is given first.
        AppsPrefs.setBckgrdState(app(), 4, false);
        AppsPrefs.setBckgrdState(app(), 14, false);

        alarm();
        Notification gift = notifications().getAllNotifications().get(0);
        assertTrue(AppsPrefs.isBckgrdAvailable(app(), 4));
        assertFalse(AppsPrefs.isBckgrdAvailable(app(), 14));
        // Each gift lowers the premium count by one: from the 7 seen after boot to 6 after the
        // first gift and 5 after the second.
        assertEquals(6, AppsPrefs.getNumPremiumImgs(app()));
        assertEquals(app().getString(R.string.notification_title_gift), gift.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app().getString(R.string.notification_message_gift), gift.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(gift.extras.containsKey(Notification.EXTRA_PICTURE));
        assertEquals(R.drawable.ic_gift, gift.getSmallIcon().getResId());
        Intent[] tap = shadowOf(gift.contentIntent).getSavedIntents();
        // A tap opens SplashActivity, the last of the pending intent's saved intents.
        assertEquals(SplashActivity.class.getName(), tap[tap.length - 1].getComponent().getClassName());
        // The badge count grows by one per gift notification: 1 here, 2 after the second gift, and
        // unchanged by the alarm that gives nothing.
        assertEquals(1, AppsPrefs.getShortcutBadgeCount(app()));
        posted();

        alarm();
        assertEquals(app().getString(R.string.notification_title_gift), posted());
        assertTrue(AppsPrefs.isBckgrdAvailable(app(), 14));
        alarm(); // nothing left to give
        assertEquals(null, posted());
        assertEquals(5, AppsPrefs.getNumPremiumImgs(app()));
        assertEquals(2, AppsPrefs.getShortcutBadgeCount(app()));
    }

    @Test
    public void onceTheGiftsAreSpentEverySeventhAlarmReminds() {
        // With the premium count at 0, alarms 7 and 14 post the reminder title and the other
        // twelve post nothing, as day % 7 == 0 selects.
        AppsPrefs.setNumPremiumImgs(app(), 0);
        for (int day = 1; day <= 14; day++) {
            alarm();
            assertEquals(day % 7 == 0 ? app().getString(R.string.notification_title) : null, posted());
        }
    }

    @Test
    public void theSettingsSwitchStopsTheNotificationsButNotTheGifts() {
        PreferencesActivity settings = PreferencesTest.open(false);
        // Switching the notification preference silences the alarm, yet code 4 is still unlocked
        // by it.
        PreferencesTest.click(settings, "prefs_notification");
        AppsPrefs.setBckgrdState(app(), 4, false);
        alarm();
        assertTrue(AppsPrefs.isBckgrdAvailable(app(), 4));
        assertEquals(null, posted());
    }

    @Test
    public void bootArmsTheDailyAlarmAgainAtTheKeptTime() {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // BOOT_COMPLETED must resolve to AlarmReceiver as its first matching receiver.
        List<ResolveInfo> receivers = app().getPackageManager().queryBroadcastReceivers(boot, 0);
        assertEquals(AlarmReceiver.class.getName(), receivers.get(0).activityInfo.name);
        Calendar now = Calendar.getInstance();
        LocalData kept = new LocalData(app());
        kept.set_hour(now.get(Calendar.HOUR_OF_DAY));
        kept.set_min(now.get(Calendar.MINUTE)); // passed by the time the alarm is set: tomorrow

        new AlarmReceiver().onReceive(app(), boot);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(
                (AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // Example: at 14:05:37 the kept time 14:05 has passed, so the expected trigger is tomorrow
        // at 14:05:00.000; dividing by 1000 compares whole seconds.
        Calendar tomorrow = (Calendar) now.clone();
        tomorrow.add(Calendar.DATE, 1);
        tomorrow.set(Calendar.SECOND, 0);
        tomorrow.set(Calendar.MILLISECOND, 0);
        assertEquals(tomorrow.getTimeInMillis() / 1000, alarm.getTriggerAtMs() / 1000);
        // Boot only re-arms the alarm: it posts no notification and the premium count stays at 7.
        assertEquals(null, posted());
        assertEquals(7, AppsPrefs.getNumPremiumImgs(app()));
    }
}
