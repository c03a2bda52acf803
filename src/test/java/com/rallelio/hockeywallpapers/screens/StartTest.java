/*
 * Covers the splash screen's first and later launches: what the first run stores and schedules,
 * the timed wait before the consent dialog, and where OK on that dialog leads. The tests read
 * results through AppsPrefs, LocalData, the alarm and permission shadows and the fragment manager.
 * The second test gives consent in its first launch and then checks that a later launch skips both
 * the dialog and the first-run setup.
 */
package com.rallelio.hockeywallpapers.screens;

import static com.rallelio.hockeywallpapers.Harness.app;
import static com.rallelio.hockeywallpapers.Harness.idle;
import static com.rallelio.hockeywallpapers.Harness.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.rallelio.hockeywallpapers.Harness;
import com.rallelio.hockeywallpapers.ads.Ads;
import com.rallelio.hockeywallpapers.preferences.AppsPrefs;
import com.rallelio.hockeywallpapers.utils.LocalData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Minutes since midnight, 0 to 1439; for example 14:05 gives 14 * 60 + 5 = 845.
     */
    private static int minuteOfDay(Calendar calendar) {
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }

    @Test
    public void firstRunLocksSevenWallpapersKeepsTheReminderTimeThenAsksForConsent() throws Exception {
        Harness.setOnline(false);
        // The stub interstitial fails its load without a network, so isInterstitialLoaded at the
        // end is true only if the launch loaded the ad again after going online.
        Ads.createInterstitialAd(app()); // nothing loaded yet
        Harness.setOnline(true);
        AppsPrefs.setShortcutBadgeCount(app(), 3);
        // The minute is sampled before and after launch because the clock may tick over in
        // between; the stored reminder must match one of the two.
        int before = minuteOfDay(Calendar.getInstance());

        ActivityController<? extends Activity> splash = launch();
        int after = minuteOfDay(Calendar.getInstance());

        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(splash.get()).getLastRequestedPermission().requestedPermissions[0]);
        List<Integer> locked = new ArrayList<>();
        // Collects each image code from 0 to 35 that is still locked; the expected list is 4 + 5k
        // for k = 0 to 6, seven codes in all.
        for (int code = 0; code < 36; code++) {
            if (!AppsPrefs.isBckgrdAvailable(app(), code)) {
                locked.add(code);
            }
        }
        assertEquals(Arrays.asList(4, 9, 14, 19, 24, 29, 34), locked);
        LocalData kept = new LocalData(app());
        int reminder = kept.get_hour() * 60 + kept.get_min();
        assertTrue(reminder == before || reminder == after);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(
                (AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar trigger = Calendar.getInstance();
        trigger.setTimeInMillis(alarm.getTriggerAtMs());
        // The daily alarm must fire at the stored reminder minute.
        assertEquals(reminder, minuteOfDay(trigger));
        // The launch must clear the badge count of 3 down to 0.
        assertEquals(0, AppsPrefs.getShortcutBadgeCount(app()));
        assertTrue(Ads.isInterstitialLoaded());

        // The delay starts again after a pause, and back does nothing meanwhile.
        idle(4000);
        // The 4000 ms before the pause do not count: the dialog is still absent 4000 ms after
        // resume and appears only once 5000 ms have passed since it.
        splash.pause().resume();
        // Back during the wait must not finish the splash.
        splash.get().onBackPressed();
        idle(4000);
        assertFalse(splash.get().isFinishing());
        assertNull(consent(splash.get()));
        idle(1000);
        assertTrue(consent(splash.get()).getDialog().isShowing());
    }

    @Test
    public void consentIsStoredByOkOnlyThenTheSplashGoesStraightOn() throws Exception {
        Activity splash = launch().get();
        idle(5000);
        AlertDialog dialog = (AlertDialog) consent(splash).getDialog();
        // Back on the dialog must leave it open and start no activity; only the OK button moves
        // on.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertNull(Harness.nextStarted(splash));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        // After OK the stored GDPR flag reads false, and the splash hands over to the cross-promo
        // screen and finishes.
        assertFalse(AppsPrefs.isGDPR(app()));
        assertEquals(CrossPromoOfferWallActivity.class.getName(), Harness.className(Harness.nextStarted(splash)));
        assertTrue(splash.isFinishing());

        // The next launch, offline: no dialog, no first-run setup, straight to the gallery.
        AppsPrefs.setBckgrdState(app(), 4, true);
        // Code 4 was unlocked just before, so it stays available only if the first-run locking
        // does not run again; this offline launch shows no dialog and goes to MainActivity.
        Harness.setOnline(false);
        splash = launch().get();
        idle(5000);
        assertNull(consent(splash));
        assertEquals(MainActivity.class.getName(), Harness.className(Harness.nextStarted(splash)));
        assertTrue(AppsPrefs.isBckgrdAvailable(app(), 4));
    }

    /**
     * Looks the dialog up by its fragment tag, so it returns null until the splash has added it;
     * the cast requires the activity to be a SplashActivity.
     */
    private static GDPR_Dialog consent(Activity splash) {
        return (GDPR_Dialog) ((SplashActivity) splash).getSupportFragmentManager().findFragmentByTag("GDPR_Dialog");
    }
}
