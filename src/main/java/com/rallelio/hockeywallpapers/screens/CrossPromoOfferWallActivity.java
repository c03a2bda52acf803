/*
 * Hosts the cross-promotion offer wall. onCreate may show an interstitial when online, sets up the
 * toolbar, adds CrossPromoOfferWallFragment on a fresh start and counts visits in preferences to
 * offer the rate dialog. The options menu leads to sharing, rating and the preferences screen.
 * List clicks come back through CrossPromoAdListener: a list click opens MainActivity, and a
 * package click opens that package's store page. Sharing runs in ShareImageTask, which decodes a
 * drawable off the main thread, saves it as a JPEG and opens a chooser, falling back to text when
 * no bitmap can be decoded.
 */
package com.rallelio.hockeywallpapers.screens;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.rallelio.hockeywallpapers.R;
import com.rallelio.hockeywallpapers.ads.Ads;
import com.rallelio.hockeywallpapers.preferences.AppsPrefs;
import com.rallelio.hockeywallpapers.preferences.Constants;
import com.rallelio.hockeywallpapers.utils.CrossPromoAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.List;

public class CrossPromoOfferWallActivity extends AppCompatActivity implements CrossPromoAdListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cross_promo_offer_wall_activity);
        // Offline, showInterstitialAd is not called at all, so the skip counter does not move
        // either.
        if (isNetworkAvailable()) {
            Ads.showInterstitialAd();
        }

        setUpToolbar();

        // A recreated activity keeps the fragment that the fragment manager restored.
        if (savedInstanceState == null) {
            createCrossPromoOfferWall();
        }

        float rating = AppsPrefs.getRating(getApplicationContext());
        // The stored count cycles 0 to 3. At 3 the rate dialog opens, unless a rating is stored,
        // and the count resets, so the dialog appears on every fourth onCreate. Recreation on
        // rotation also counts.
        int event = AppsPrefs.getNumEntries(getApplicationContext());
        if (event < 3) {
            AppsPrefs.setNumEntries(getApplicationContext(), ++event);
        } else {
            if (rating <= 0.0f) {
                rate();
            }
            AppsPrefs.setNumEntries(getApplicationContext(), 0);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Once any rating above 0 is stored, the Rate entry is dropped from the menu.
        if (AppsPrefs.getRating(getApplicationContext()) > 0.0f) {
            menu.removeItem(R.id.actionRate);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.actionShare: {
                share();
                return true;
            }
            case R.id.actionRate: {
                rate();
                return true;
            }
            case R.id.actionAbout: {
                openPreferencesActivity(true);
                return true;
            }
            case R.id.actionSettings: {
                openPreferencesActivity(false);
                return true;
            }
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onBackPressed() {
        // Finishing directly skips the default back handling, which would first pop the fragment
        // transaction added with addToBackStack and leave an empty container. Here a single press
        // leaves the screen.
        finish();
    }

    @Override
    public void btnCrossPromoClickListener(List<CrossPromoAd> crossPromoAds) {
        // The list argument is ignored; the click only opens MainActivity on top of this screen.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    @Override
    public void btnCrossPromoClickListener(String packageName) {
        try {
            // Tries the store app's market: URI first. If no activity can handle it, the
            // ActivityNotFoundException leads to the web link for the same package, e.g.
            // GP_ADDITIONAL_LINK + "x.y" for package x.y.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.GP_MAIN_LINK + packageName)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.GP_ADDITIONAL_LINK + packageName)));
        }
    }

    private void createCrossPromoOfferWall() {
        CrossPromoOfferWallFragment crossPromoOWFragment = new CrossPromoOfferWallFragment();
        // The transaction goes on the back stack under "CrossPromoOfferWall", but onBackPressed
        // finishes the activity rather than popping it.
        getSupportFragmentManager().beginTransaction().add(R.id.cpowa_fragment_container, crossPromoOWFragment)
                .addToBackStack("CrossPromoOfferWall").commit();
    }

    private void setUpToolbar() {
        final Toolbar toolbar = findViewById(R.id.toolbarCPOWA);

        // When the layout has no toolbar with this id, no support action bar is set.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }

    private void share() {
        // A new WaitDialog is created for each share; the task shows it before the work starts and
        // dismisses it afterwards.
        new ShareImageTask(this, new WaitDialog()).execute();
    }

    /**
     * Static nested class holding the activity through a WeakReference, so a running task does not
     * keep a destroyed activity alive.
     */
    private static class ShareImageTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<CrossPromoOfferWallActivity> activityReference;
        private WeakReference<WaitDialog> waitDialogReference;
        /**
         * Strong reference to the dialog, read once from the weak reference in the constructor and
         * used by both onPreExecute and onPostExecute.
         */
        private WaitDialog swd;

        ShareImageTask(CrossPromoOfferWallActivity activity, WaitDialog waitDialog
        ) {
            activityReference = new WeakReference<>(activity);
            waitDialogReference = new WeakReference<>(waitDialog);
            swd = waitDialogReference.get();
        }

        @Override
        protected void onPreExecute() {
            CrossPromoOfferWallActivity activity = activityReference.get();
            // Runs on the main thread before doInBackground, so the dialog is visible while the
            // image is decoded and written.
            swd.show(activity.getSupportFragmentManager(), "WaitDialog");
        }

        @Override
        protected Void doInBackground(Void... params) {
            shareImage();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread once sharing has been started.
            // After a recreation the dialog is no longer added; its restored copy dismisses itself.
            if (swd.isAdded()) {
                swd.dismiss();
            }
        }

        private void shareImage() {
            CrossPromoOfferWallActivity activity = activityReference.get();
            // The activity may have been destroyed and collected meanwhile, e.g. after a rotation.
            if (activity == null) {
                return;
            }
            // img_0 is the image attached to the share. A null bitmap, after every decode attempt
            // fails, leads to a text-only share.
            Bitmap bitmap = loadBitmapSafety(activity, R.drawable.img_0);

            if (bitmap != null) {
                shareWithImg(activity, bitmap);
            } else {
                shareWithoutImg(activity);
            }
        }

        private Bitmap loadBitmapSafety(Context context, int id) {
            // Starts with inSampleSize 1, which decodes at full size.
            return loadBitmapSafety(context, id, 1);
        }

        private Bitmap loadBitmapSafety(Context context, int id, int counter) {
            Bitmap bitmap = null;
            BitmapFactory.Options o = new BitmapFactory.Options();
            // An inSampleSize of N keeps one pixel in N along each side, so 2 needs about a
            // quarter of the memory of 1.
            o.inSampleSize = counter;
            try {
                bitmap = BitmapFactory.decodeResource(context.getResources(), id, o);
            } catch (OutOfMemoryError e) {
                // Retries with sample sizes 1, 2, 3 and 4. An OutOfMemoryError at 4 returns the
                // still-null bitmap.
                if (counter == 4) {
                    return bitmap;
                }
                bitmap = loadBitmapSafety(context, id, ++counter);
            } catch (Exception e) {
                // Any other exception returns null without a retry, which also sends the caller to
                // the text-only share.
                return bitmap;
            }

            return bitmap;
        }

        private void shareWithImg(Context context, Bitmap bitmap) {
            // The JPEG goes to the root of external storage as share.jpg. If that directory is
            // missing and mkdirs fails, nothing is shared.
            String imagesDir = Environment.getExternalStorageDirectory().toString();
            File pathFile = new File(imagesDir);
            boolean exists = true;
            if (!pathFile.exists()) {
                exists = pathFile.mkdirs();
            }

            if (exists) {
                File imageFile = new File(pathFile, Constants.SHARE_JPG);
                try (OutputStream fOut = new FileOutputStream(imageFile)) {
                    // Quality 100 is the highest JPEG setting. The try-with-resources closes the
                    // stream even when compress or flush throws, and such a failure ends the share
                    // after printing the stack trace.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                    fOut.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                // FileProvider turns the file into a content URI that the receiving app can read.
                // The authority string has to match the one the provider is declared with.
                Uri bmpUri = FileProvider.getUriForFile(context, "com.rallelio.hockeywallpapers.provider", imageFile);

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                // The text is share_text, a space, then the web store link for this package.
                String extraText = Constants.GP_ADDITIONAL_LINK + context.getPackageName();
                extraText = context.getResources().getString(R.string.share_text) + " " + extraText;
                shareIntent.putExtra(Intent.EXTRA_TEXT, extraText);
                context.startActivity(Intent.createChooser(shareIntent, context.getResources().getString(R.string.share)));
            }
        }

        private void shareWithoutImg(Context context) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            String link = Constants.GP_ADDITIONAL_LINK + context.getPackageName();
            String appName = context.getResources().getString(R.string.app_name);
            String shareText = context.getResources().getString(R.string.share_text);
            String shareMessage = shareText + " " + link;
            // Unlike the image path, the text path also sets the app name as the subject.
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, appName);
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            context.startActivity(Intent.createChooser(shareIntent, context.getResources().getString(R.string.share)));
        }
    }

    private void rate() {
        new RateDialog().show(getSupportFragmentManager(), "RateDialog");
    }

    /**
     * The boolean extra, keyed "PreferencesActivity", is true from the About item and false from
     * Settings.
     */
    private void openPreferencesActivity(boolean openAbout) {
        Intent intent = new Intent(this, PreferencesActivity.class);
        intent.putExtra("PreferencesActivity", openAbout);
        startActivity(intent);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, which counts as
        // offline.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
