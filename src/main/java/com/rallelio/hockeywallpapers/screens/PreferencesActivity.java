/*
 * Hosts either the about screen or the settings screen, picked by the boolean PreferencesActivity
 * intent extra, where a missing extra means about. That flag is copied into the
 * PreferencesFragment arguments and also chooses the toolbar title. The fragment reports row
 * clicks through PreferencesClickListener, and each callback leads to a private action: opening a
 * link, showing RateDialog, or running ShareImageTask. That task shows a WaitDialog and decodes a
 * bundled drawable off the UI thread, with coarser sampling after each out-of-memory error. It
 * shares the image as a JPEG through a FileProvider URI, or shares a text link when decoding
 * fails.
 */
package com.rallelio.hockeywallpapers.screens;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.rallelio.hockeywallpapers.R;
import com.rallelio.hockeywallpapers.preferences.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

public class PreferencesActivity extends AppCompatActivity implements PreferencesClickListener {

    // true - about App, false - settings
    private boolean isAboutAppActivity = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preferences_layout);

        Bundle mBundle = new Bundle();

        // Receive about or setting
        isAboutAppActivity = getIntent().getBooleanExtra("PreferencesActivity", true);
        // The same key is reused in the fragment arguments; isAboutAppActivity has to be set
        // before setUpToolbar, which reads it to pick the title.
        mBundle.putBoolean("PreferencesActivity", isAboutAppActivity);

        // Set up Toolbar
        setUpToolbar();

        // Show Fragment
        PreferencesFragment mPreferencesFragment = new PreferencesFragment();
        mPreferencesFragment.setArguments(mBundle);
        // PreferenceFragment is a platform fragment, so it goes through getFragmentManager rather
        // than the support manager used for the dialogs. replace leaves a single fragment in the
        // container, built from the current intent, even after a recreation.
        getFragmentManager().beginTransaction()
                .replace(R.id.fragment_container_pref_activity, mPreferencesFragment)
                .commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Each listener callback delegates to the matching private action below.
     */
    @Override
    public void moreApps() {
        more();
    }

    @Override
    public void rateApp() {
        rate();
    }

    @Override
    public void shareApp() {
        share();
    }

    @Override
    public void openTermsOfServices() {
        go2TermsOfServices();
    }

    @Override
    public void openPrivacyPolicy() {
        go2PrivacyPolicy();
    }

    private void setUpToolbar() {
        Toolbar mToolbar = findViewById(R.id.toolbarPreferencesActivity);
        if(mToolbar!=null){
            setSupportActionBar(mToolbar);
            //noinspection ConstantConditions
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            if(isAboutAppActivity){
                getSupportActionBar().setTitle(getApplicationContext().getResources().getString(R.string.about));
            } else {
                getSupportActionBar().setTitle(getApplicationContext().getResources().getString(R.string.settings));
            }

        }
    }

    private void share(){
        // A new task and WaitDialog on every call, since an AsyncTask runs only once.
        new ShareImageTask(PreferencesActivity.this, new WaitDialog()).execute();
    }

    private void rate() {
        // Create the rate dialog and show it with the support FragmentManager.
        RateDialog mRateDialog = new RateDialog();
        mRateDialog.show(getSupportFragmentManager(), "RateDialog");
    }

    private void more() {
        try {
            // If no installed app can handle the main link, the additional link is tried instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.GP_MORE_APPS_MAIN_LINK)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.GP_MORE_APPS_ADDITIONAL_LINK)));
        }
    }

    private void go2TermsOfServices() {
        String mLink = getResources().getString(R.string.terms_of_services_link);
        // Opens whatever app handles the link stored in terms_of_services_link; the privacy policy
        // below works the same way with its own string.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mLink)));
    }

    private void go2PrivacyPolicy() {
        String mLink = getResources().getString(R.string.privacy_policy_link);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mLink)));
    }







    /**
     * Static nested task holding the activity only weakly, so a running share does not keep a
     * destroyed activity alive.
     */
    private static class ShareImageTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<PreferencesActivity> activityReference;
        private WeakReference<WaitDialog> waitDialogReference;
        private WaitDialog waitDialog;

        ShareImageTask(PreferencesActivity activity, WaitDialog waitDialog) {
            activityReference = new WeakReference<>(activity);
            waitDialogReference = new WeakReference<>(waitDialog);
            this.waitDialog = waitDialogReference.get();
        }

        @Override
        protected void onPreExecute() {
            PreferencesActivity activity = activityReference.get();
            // Shown on the UI thread before doInBackground starts.
            waitDialog.show(activity.getSupportFragmentManager(), "WaitDialog");
        }

        @Override
        protected Void doInBackground(Void... params) {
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
            PreferencesActivity activity = activityReference.get();
            // The activity may have been destroyed and collected meanwhile, e.g. after a rotation.
            if (activity == null) {
                return;
            }
            // A null bitmap switches to the text-only share; it comes from repeated out-of-memory
            // errors, a failed decode or any other exception.
            Bitmap bitmap = loadBitmapSafety(activity, R.drawable.img_0);
            if (bitmap!=null) {
                shareWithImg(activity, bitmap);
            } else {
                shareWithoutImg(activity);
            }
        }

        private Bitmap loadBitmapSafety(Context context, int drawableId) {
            return loadBitmapSafety(context, drawableId, 1);
        }

        private Bitmap loadBitmapSafety(Context context, int drawableId, int sampleFactor) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleFactor;
            try {
                return BitmapFactory.decodeResource(context.getResources(), drawableId, options);
            } catch (OutOfMemoryError oomError) {
                // Retries run with inSampleSize 1, 2, 3 and 4; the fourth OutOfMemoryError ends
                // with null.
                if (sampleFactor == 4) {
                    return null;
                } else return loadBitmapSafety(context, drawableId, sampleFactor+1);
            } catch(Exception ex){
                return null;
            }
        }

        private void shareWithImg(Context context, Bitmap bitmap) {
            String path = Environment.getExternalStorageDirectory().toString();
            File file = new File(path);
            boolean success = true;
            // The target is the external storage root; when mkdirs fails there, the method ends
            // without sharing anything.
            if (!file.exists()) {
                success = file.mkdirs();
            }
            if (success) {
                File imageFile = new File(file, Constants.SHARE_JPG);
                // The stream is closed by try-with-resources; on a write error no chooser appears.
                try (OutputStream fOut = new FileOutputStream(imageFile)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                    fOut.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                // getUriForFile throws IllegalArgumentException unless the authority matches a
                // declared FileProvider whose paths cover this file.
                Uri contentUri = FileProvider
                        .getUriForFile(context,
                                "com.rallelio.hockeywallpapers.provider",
                                imageFile);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                //Add link to google play market
                String linkToApp = Constants.GP_ADDITIONAL_LINK + context.getPackageName();
                // The text is share_text, a space, GP_ADDITIONAL_LINK and the package name.
                shareIntent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.share_text) + " " + linkToApp);

                context.startActivity(Intent.createChooser(shareIntent, context.getResources().getString(R.string.share)));
            }
        }

        private void shareWithoutImg(Context context) {
            // Text-only variant: the app name as subject and the same text and link as the body.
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
