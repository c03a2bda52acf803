/*
 * Drives the static Ads helper, switching the network to make loads succeed or fail, and uses
 * isInterstitialLoaded to see whether each show displayed the ad or was skipped.
 */
package com.rallelio.hockeywallpapers.ads;

import static com.rallelio.hockeywallpapers.Harness.app;
import static com.rallelio.hockeywallpapers.Harness.setOnline;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rallelio.hockeywallpapers.screens.SetWallpaperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /** Offline, the load that follows a close fails, so a missing ad tells that one was shown. */
    @Test
    public void aClosedInterstitialSkipsTheNextTwoRequestsAndSetWallpaperUsesOne() {
        setOnline(false);
        Ads.createInterstitialAd(app());
        Ads.showInterstitialAd(); // uses up skips left by earlier tests
        Ads.showInterstitialAd();
        setOnline(true);
        Ads.createInterstitialAd(app());
        assertTrue(Ads.isInterstitialLoaded());

        setOnline(false);
        // Shows the ad; its close starts a load that fails offline.
        Ads.showInterstitialAd();
        assertFalse(Ads.isInterstitialLoaded());

        setOnline(true);
        Ads.createInterstitialAd(app());
        setOnline(false);
        // First skipped request: the ad stays loaded.
        Ads.showInterstitialAd();
        assertTrue(Ads.isInterstitialLoaded());
        // Setting up SetWallpaperActivity spends the second skip.
        Robolectric.buildActivity(SetWallpaperActivity.class).setup();
        assertTrue(Ads.isInterstitialLoaded());
        // No skips remain, so this show displays the ad.
        Ads.showInterstitialAd();
        assertFalse(Ads.isInterstitialLoaded());
    }
}
