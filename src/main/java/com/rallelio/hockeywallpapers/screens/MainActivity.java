/*
 * Runs the app's main screen: it shows the gallery fragment under a toolbar and a smart banner,
 * turns gallery image clicks into PreviewActivity launches, and routes menu items to settings,
 * about, rating and sharing. Ads.showInterstitialAd is called on every onCreate and on back, but
 * only while a network is connected. Sharing runs ShareImageTask, which shows a WaitDialog on the
 * UI thread and decodes a bundled drawable in the background, using coarser sampling after each
 * out-of-memory error. It then shares that image as a JPEG through a FileProvider URI, or shares a
 * plain-text link when decoding fails.
 */
package com.rallelio.hockeywallpapers.screens;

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
import android.view.View;
import android.widget.RelativeLayout;

import com.rallelio.hockeywallpapers.R;
import com.rallelio.hockeywallpapers.ads.Ads;
import com.rallelio.hockeywallpapers.preferences.AppsPrefs;
import com.rallelio.hockeywallpapers.preferences.Constants;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

public class MainActivity extends AppCompatActivity implements ImageClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        // Checked first because the interstitial is only requested with a connected network; this
        // runs on every onCreate, so a recreated activity requests it again.
        if(isNetworkAvailable()){
            Ads.showInterstitialAd();
        }

        // Toolbar
        setUpToolbar();

        // Smart Banner
        setUpSmartBanner();

        // Gallery fragment; a recreated activity keeps the one the fragment manager restored.
        if (savedInstanceState == null) {
            createGalleryFragment();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);

        // Any stored rating above zero means the user has rated already, so the Rate item is
        // dropped: 0.0 keeps it, 4.0 removes it.
        if(AppsPrefs.getRating(getApplicationContext())>0.0f) {
            menu.removeItem(R.id.actionRate);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true marks the item handled; any other id falls through to the superclass.
        switch (item.getItemId()){
            case R.id.actionSettings:{
                openPreferencesActivity(false);
                return true;
            }
            case R.id.actionAbout:{
                openPreferencesActivity(true);
                return true;
            }
            case R.id.actionRate:{
                rate();
                return true;
            }
            case R.id.actionShare:{
                share();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // The gallery fragment sits on the back stack, so super may only pop it; finish() then
        // closes the activity either way, and the interstitial is requested afterwards if a
        // network is connected.
        super.onBackPressed();
        finish();
        if(isNetworkAvailable()){
            Ads.showInterstitialAd();
        }
    }

    @Override
    public void imageClickListener(int imgPosition, int rightOrLeft) {
        // Both values are forwarded unchanged as intent extras to PreviewActivity.
        createPreviewWallpaperActivity(imgPosition, rightOrLeft);
    }



    private void setUpSmartBanner() {
        // smart banner load
        RelativeLayout admob_gallery_layout = findViewById(R.id.smartBannerAdmobGallery);
        // The AdView is built in code with the application context, added to the layout container,
        // and then loaded with a default request.
        AdView mAdView = new AdView(getApplicationContext());
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
        admob_gallery_layout.addView(mAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }



    private void createGalleryFragment() {
        GalleryFragment mGalleryFragment = new GalleryFragment();
        // Added on the first onCreate only. onBackPressed finishes the activity,
        // so popping this "Gallery" entry never leaves a visible blank screen.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, mGalleryFragment)
                .addToBackStack("Gallery").commit();
    }

    private void createPreviewWallpaperActivity(int imgPosition, int rightOrLeft) {
        // The extra keys ImagePosition and ImageRightOrLeft are the contract with PreviewActivity;
        // renaming one here means renaming it where it is read.
        Intent mIntent = new Intent(this, PreviewActivity.class);
        mIntent.putExtra("ImagePosition", imgPosition);
        mIntent.putExtra("ImageRightOrLeft", rightOrLeft);
        startActivity(mIntent);
    }

    private void setUpToolbar() {
        Toolbar mToolbar = findViewById(R.id.toolbarMA);
        // With no toolbar in the layout, no support action bar is set and the up arrow is never
        // wired.
        if(mToolbar!=null){
            setSupportActionBar(mToolbar);
            //noinspection ConstantConditions
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The up arrow goes through onBackPressed, so it also finishes the activity and may
            // show an interstitial.
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

    }

    private boolean isNetworkAvailable() {
        // True only when an active network exists and reports itself connected; with no active
        // network, for example in airplane mode, getActiveNetworkInfo gives null and this returns
        // false.
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }






    private void share(){
        // A fresh task and WaitDialog on every tap, since an AsyncTask instance can run only once.
        new ShareImageTask(MainActivity.this, new WaitDialog()).execute();
    }

    private void rate() {
        // Create the rate dialog and show it with the support FragmentManager.
        RateDialog mRateDialog = new RateDialog();
        mRateDialog.show(getSupportFragmentManager(), "RateDialog");
    }





    /**
     * The boolean extra picks the screen: true opens about, false opens settings;
     * PreferencesActivity falls back to about when the extra is missing.
     */
    private void openPreferencesActivity(boolean aboutOrSet) {
        Intent mIntent = new Intent(this, PreferencesActivity.class);
        mIntent.putExtra("PreferencesActivity", aboutOrSet); // true - about, false - settings
        startActivity(mIntent);
    }

    /**
     * Static, so it holds no implicit reference to the activity; the activity is reached only
     * through a weak reference and may be collected while the task runs.
     */
    private static class ShareImageTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<MainActivity> activityReference;
        private WeakReference<WaitDialog> waitDialogReference;
        private WaitDialog waitDialog;

        ShareImageTask(MainActivity activity, WaitDialog waitDialog) {
            activityReference = new WeakReference<>(activity);
            waitDialogReference = new WeakReference<>(waitDialog);
            this.waitDialog = waitDialogReference.get();
        }

        @Override
        protected void onPreExecute() {
            MainActivity activity = activityReference.get();
            // Runs on the UI thread before doInBackground, so the wait dialog is up while the
            // image is decoded and written.
            waitDialog.show(activity.getSupportFragmentManager(), "WaitDialog");
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the UI thread; decoding and file writing happen here.
            shareImage();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // After a recreation the dialog is no longer added; its restored copy dismisses itself.
            if (waitDialog.isAdded()) {
                waitDialog.dismiss();
            }
        }

        private void shareImage(){
            MainActivity activity = activityReference.get();
            // The activity may have been destroyed and collected meanwhile, e.g. after a rotation.
            if (activity == null) {
                return;
            }
            // img_0 is the image attached to the share; when it cannot be decoded, the share falls
            // back to text only.
            Bitmap bitmap = loadBitmapSafety(activity, R.drawable.img_0);
            if (bitmap!=null) {
                shareWithImg(activity, bitmap);
            } else {
                shareWithoutImg(activity);
            }
        }

        private Bitmap loadBitmapSafety(Context context, int drawableId) {
            // Starts decoding at full size, with inSampleSize 1.
            return loadBitmapSafety(context, drawableId, 1);
        }

        private Bitmap loadBitmapSafety(Context context, int drawableId, int sampleFactor) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleFactor;
            try {
                return BitmapFactory.decodeResource(context.getResources(), drawableId, options);
            } catch (OutOfMemoryError oomError) {
                // Each OutOfMemoryError retries with sampleFactor one larger, so at most four
                // attempts are made (1, 2, 3, 4) before giving up with null; any other exception
                // gives null at once, and decodeResource itself may also return null.
                if (sampleFactor == 4) {
                    return null;
                } else return loadBitmapSafety(context, drawableId, sampleFactor+1);
            } catch(Exception ex){
                return null;
            }
        }

        private void shareWithImg(Context context, Bitmap bitmap) {
            // The JPEG is written straight into the external storage root; if that directory is
            // missing and mkdirs fails, nothing is shared at all, not even the text fallback.
            String path = Environment.getExternalStorageDirectory().toString();
            File file = new File(path);
            boolean success = true;
            if (!file.exists()) {
                success = file.mkdirs();
            }
            if (success) {
                File imageFile = new File(file, Constants.SHARE_JPG);
                // try-with-resources closes the stream; a failed write returns before any chooser
                // is started.
                try (OutputStream fOut = new FileOutputStream(imageFile)) {
                    // Quality 100 is the highest JPEG quality.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                    fOut.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                // The authority string has to match a FileProvider declared in the manifest, and
                // the file has to lie under one of its configured paths, or getUriForFile throws
                // IllegalArgumentException.
                Uri contentUri = FileProvider
                        .getUriForFile(context,
                                "com.rallelio.hockeywallpapers.provider",
                                imageFile);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                //Add link to google play market
                String linkToApp = Constants.GP_ADDITIONAL_LINK + context.getPackageName();
                // The text is share_text, a space, then GP_ADDITIONAL_LINK followed by this
                // package name.
                shareIntent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.share_text) + " " + linkToApp);

                // createChooser shows the app picker, titled with the share string.
                context.startActivity(Intent.createChooser(shareIntent, context.getResources().getString(R.string.share)));
            }
        }

        private void shareWithoutImg(Context context) {
            // Text-only share used when no bitmap is available; the subject is the app name and
            // the body is the same text and link as in the image share.
            Intent i = new Intent(android.content.Intent.ACTION_SEND);
            i.setType("text/plain");
            String linkToApp = Constants.GP_ADDITIONAL_LINK + context.getPackageName();
            String shareBodyText = context.getResources().getString(R.string.share_text) + " " + linkToApp;
            i.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name));
            i.putExtra(Intent.EXTRA_TEXT, shareBodyText);
            context.startActivity(Intent.createChooser(i, context.getResources().getString(R.string.share)));
        }
    }
}
