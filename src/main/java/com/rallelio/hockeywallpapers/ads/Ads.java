/*
 * Keeps one static interstitial ad and a skip counter that spaces out its displays.
 * createInterstitialAd builds the ad, starts the first load and installs a listener that sets the
 * counter to 2 and loads the next ad each time the ad is closed. showInterstitialAd uses up one
 * count per call and shows the ad only when the counter is 0 and an ad has loaded. Before
 * createInterstitialAd runs, the field is null and nothing is shown.
 */
package com.rallelio.hockeywallpapers.ads;

import android.content.Context;

import com.rallelio.hockeywallpapers.preferences.Constants;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class Ads {

    private static InterstitialAd interstitial;
    private static int adCounter;

    public static void createInterstitialAd(Context context) {

        interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId(Constants.INTERSTITIAL_ID);

        interstitial.setAdListener(new AdListener() {
            @Override

            public void onAdClosed() {
                // After a close, the next two showInterstitialAd calls only count down (2 to 1,
                // then 1 to 0), and the third call can show the freshly loaded ad.
                adCounter = 2;
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitial.loadAd(adRequest);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdLoaded() {
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
    }

    public static void showInterstitialAd() {
        if (adCounter > 0) {
            adCounter--;
        } else {
            if (interstitial != null && interstitial.isLoaded()) {
                interstitial.show();
            }
        }
    }

    /**
     * Uses up one skip without showing anything, so the next display comes sooner; the count stops
     * at 0.
     */
    public static void decrementAdCounter() {
        if (adCounter > 0) {
            adCounter--;
        }
    }

    public static boolean isInterstitialLoaded() {
        return interstitial != null && interstitial.isLoaded();
    }
}
