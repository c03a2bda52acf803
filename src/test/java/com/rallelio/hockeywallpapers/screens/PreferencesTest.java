/*
 * Tests PreferencesActivity in its About and Settings modes, and the rate dialog opened from the
 * gallery menu. open builds either mode from its extra, click fires a preference as a tap would,
 * and opened reads the data of the screen that the click starts. The checks cover each item's
 * link, the rate item's removal once rated, the notification switch's stored value, and what each
 * rate-dialog button stores.
 */
package com.rallelio.hockeywallpapers.screens;

import static com.rallelio.hockeywallpapers.Harness.app;
import static com.rallelio.hockeywallpapers.Harness.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.rallelio.hockeywallpapers.Harness;
import com.rallelio.hockeywallpapers.R;
import com.rallelio.hockeywallpapers.preferences.AppsPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    /**
     * true builds the About screen, false the Settings screen.
     */
    public static PreferencesActivity open(boolean about) {
        return Robolectric.buildActivity(PreferencesActivity.class,
                new Intent().putExtra("PreferencesActivity", about)).setup().get();
    }

    /** Clicks a preference as the framework does when it is tapped; null when it is not shown. */
    public static Preference click(PreferencesActivity screen, String key) {
        // Found through the framework FragmentManager, not the support one, which the cast to
        // PreferencesFragment relies on.
        PreferencesFragment fragment = (PreferencesFragment) screen.getFragmentManager()
                .findFragmentById(R.id.fragment_container_pref_activity);
        Preference preference = fragment.findPreference(key);
        if (preference != null) {
            // Goes through the same path a tap takes, starting any intent the preference carries.
            preference.performClick(fragment.getPreferenceScreen());
        }
        return preference;
    }

    private static String opened(PreferencesActivity screen, String key) {
        click(screen, key);
        // Throws NullPointerException when the click starts nothing.
        return nextStarted(screen).getDataString();
    }

    @Test
    public void aboutOpensEachItemAndDropsRateOnceRated() {
        Harness.forgetFileProviderRoots();
        PreferencesActivity about = open(true);
        assertEquals(app().getString(R.string.about), about.getSupportActionBar().getTitle());
        assertEquals("market://dev?id=0000000000000000000", opened(about, "prefs_visit_gp"));
        assertEquals(app().getString(R.string.terms_of_services_link), opened(about, "prefs_terms"));
        assertEquals(app().getString(R.string.privacy_policy_link), opened(about, "prefs_privacy_policy"));
        click(about, "prefs_rate");
        // Lets the rate dialog's fragment transaction commit before the dialog is looked up.
        Harness.idle(0);
        assertNotNull(about.getSupportFragmentManager().findFragmentByTag("RateDialog"));
        click(about, "prefs_share");
        Intent[] chooser = new Intent[1];
        // Sharing finishes off the main thread, so the test waits for the chooser.
        Harness.waitFor(() -> (chooser[0] = nextStarted(about)) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());

        AppsPrefs.setRating(app(), 5);
        // A new About screen opened after rating has no rate item, so click returns null.
        assertNull(click(open(true), "prefs_rate"));
    }

    @Test
    public void settingsOffersMoreAppsAndTheNotificationSwitch() {
        PreferencesActivity settings = open(false);
        assertEquals(app().getString(R.string.settings), settings.getSupportActionBar().getTitle());
        assertEquals("market://dev?id=0000000000000000000", opened(settings, "more_apps_1"));
        // One click leaves the switch stored as false under its key in SHARED_PREFS_NAME; the
        // default of true makes the check fail if nothing was written.
        assertTrue(((SwitchPreference) click(settings, "prefs_notification")).getSharedPreferences()
                .contains("prefs_notification"));
        assertFalse(app().getSharedPreferences("SHARED_PREFS_NAME", 0).getBoolean("prefs_notification", true));
    }

    @Test
    public void rateDialogStoresFiveForNowAndNoThanksButNothingForLater() {
        MainActivity gallery = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Matched by index: the negative button stores nothing, and the neutral and positive
        // buttons both store 5.
        int[] buttons = {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_POSITIVE};
        float[] stored = {0, 5, 5};
        for (int i = 0; i < buttons.length; i++) {
            // Resetting to 0 each round brings Rate back to the menu and shows that a button
            // storing nothing leaves 0.
            AppsPrefs.setRating(app(), 0);
            shadowOf(gallery).clickMenuItem(R.id.actionRate);
            Harness.idle(0);
            AlertDialog dialog = (AlertDialog) ((DialogFragment) gallery.getSupportFragmentManager()
                    .findFragmentByTag("RateDialog")).getDialog();
            assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
            dialog.getButton(buttons[i]).performClick();
            Harness.idle(0);
            // Zero tolerance: the stored rating must match exactly.
            assertEquals(stored[i], AppsPrefs.getRating(app()), 0f);
            assertFalse(dialog.isShowing());
        }
        // Across the three buttons exactly one intent was started: the market page for this app.
        assertEquals("market://details?id=com.rallelio.hockeywallpapers", nextStarted(gallery).getDataString());
        assertNull(nextStarted(gallery));
    }
}
