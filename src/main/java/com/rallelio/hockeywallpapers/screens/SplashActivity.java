/*
 * Runs the full-screen launch screen. onCreate requests storage permission, runs first-launch
 * setup, initialises ads when online, resets the badge count and clears Glide's memory cache.
 * onResume posts a delayed runnable and onPause removes it. When it fires, it either shows the
 * consent dialog or moves on, and the dialog's OK button also moves on. The next screen is the
 * offer wall when online and MainActivity otherwise. Back is ignored while the splash is showing.
 */
package com.rallelio.hockeywallpapers.screens;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.bumptech.glide.Glide;
import com.rallelio.hockeywallpapers.R;
import com.rallelio.hockeywallpapers.ads.Ads;
import com.rallelio.hockeywallpapers.preferences.AppsPrefs;
import com.rallelio.hockeywallpapers.utils.AlarmReceiver;
import com.rallelio.hockeywallpapers.utils.LocalData;
import com.rallelio.hockeywallpapers.utils.NotificationAndDailyGiftScheduler;
import com.google.android.gms.ads.MobileAds;

import java.util.Calendar;

import me.leolin.shortcutbadger.ShortcutBadger;

public class SplashActivity extends AppCompatActivity implements GDPR_DialogListener {

    /**
     * Created in onCreate, posted in onResume and removed in onPause, so onCreate must run before
     * either.
     */
    private Handler mHandler;
    private Runnable runnable;

    /**
     * The delay restarts in full on every resume until the consent dialog is up, because onPause
     * removes the pending callback.
     */
    private static final int SPLASH_DELAY_IN_MILLIS = 5000;
    private static final int WRITE_PERMISSION_CODE = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must be called before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.splash_activity);

        requestWritePermission();

        setUpSettingsForFTUE();

        if (isNetworkAvailable()) {

            // Ads are initialised and an interstitial is created only when online; offline
            // launches leave Ads without one.
            MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

            Ads.createInterstitialAd(getApplicationContext());
        }

        // The count is stored as 0 and then read back, so the launcher badge shows the stored
        // value.
        AppsPrefs.setShortcutBadgeCount(getApplicationContext(), 0);
        ShortcutBadger.applyCount(getApplicationContext(), AppsPrefs.getShortcutBadgeCount(getApplicationContext()));
        Glide.get(getApplicationContext()).clearMemory();

        //// Splash Delay ////
        mHandler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {

                // The preference decides whether consent is asked; when it is, moving on waits for
                // clickBtnOk.
                if (AppsPrefs.isGDPR(getApplicationContext())) {
                    // General Data Protection Regulation.
                    GDPR_Dialog gdpr_dialog = new GDPR_Dialog();
                    gdpr_dialog.show(getSupportFragmentManager(), "GDPR_Dialog");
                } else {
                    OpenMainActivity();
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Once the consent dialog is up, it waits for OK and is not shown a second time.
        if (getSupportFragmentManager().findFragmentByTag("GDPR_Dialog") == null)
            mHandler.postDelayed(runnable, SPLASH_DELAY_IN_MILLIS);
    }

    @Override
    protected void onPause() {
        super.onPause();

        mHandler.removeCallbacks(runnable);
    }

    @Override
    public void clickBtnOk() {
        OpenMainActivity();
    }

    @Override
    public void onBackPressed() {
    }

    private void OpenMainActivity() {
        Intent intent;

        // Connectivity is checked again at the moment of leaving, not at launch.
        if (isNetworkAvailable())
            intent = new Intent(this, CrossPromoOfferWallActivity.class);
        else
            intent = new Intent(this, MainActivity.class);

        startActivity(intent);
        // Finishing removes the splash from the back stack.
        finish();
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void requestWritePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // No request is made when the system says a rationale should be shown, so after
                // such a denial this launch does not ask again.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            WRITE_PERMISSION_CODE);
                }
            }
        }
    }

    private void setUpSettingsForFTUE(){
        // First-launch work only; setFTUE at the end marks it done, so a run interrupted before
        // then repeats it.
        if (AppsPrefs.isFTUE(getApplicationContext())) {

            //// BLOCK NOT FREE IMAGES 80% ////
            int ImgTotal = 36;
            // Worked numbers: 36 * 0.8 = 28.8, step = round(28.8 / 7.2) = 4, repeats = 28.
            // Position is 5j - 1, giving 4, 9, 14, 19, 24, 29 and 34; from j = 8 (39) on, every
            // position is at least 36 and skipped.
            float allFreeImgCondition = ImgTotal * 0.8f;
            int freeImgStep = Math.round(allFreeImgCondition / (ImgTotal - allFreeImgCondition));
            int numOfRepeats = (int)Math.floor(allFreeImgCondition);

            for (int jImg = 1; jImg < (numOfRepeats + 1); jImg++)
            {
                int imgPosition = ((jImg * freeImgStep) + (jImg - 1));

                if (imgPosition < ImgTotal)
                    AppsPrefs.setBckgrdState(getApplicationContext(),imgPosition, false);
            }


            //// SET INIT TIME FOR ALARM ////
            LocalData localData = new LocalData(getApplicationContext());
            // The reminder is scheduled for the hour and minute of the first launch, stored in
            // LocalData and read back.
            Calendar calendar = Calendar.getInstance();
            localData.set_hour(calendar.get(Calendar.HOUR_OF_DAY));
            localData.set_min(calendar.get(Calendar.MINUTE));

            NotificationAndDailyGiftScheduler.setReminder(SplashActivity.this, AlarmReceiver.class, localData.get_hour(), localData.get_min());

            AppsPrefs.setFTUE(getApplicationContext());
        }
    }
}
