/*
 * Lets the user crop one wallpaper and hand the result to the system's set-as chooser. The image
 * code (position * 2 + side) is read from the intent, and Glide delivers the bitmap into the crop
 * view through a SimpleTarget. The menu action asks the crop view for the cropped bitmap
 * asynchronously. The callback writes a JPEG under Pictures, media-scans it, and then starts the
 * ACTION_ATTACH_DATA chooser for a result. A receiver for wallpaper-changed broadcasts, registered
 * on the application context, opens LoadingActivity, increments the set counter and finishes. The
 * isWallpaperSet flag limits this to one run, and a cancelled chooser resets it.
 */
package com.rallelio.hockeywallpapers.screens;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.rallelio.hockeywallpapers.R;
import com.rallelio.hockeywallpapers.ads.Ads;
import com.rallelio.hockeywallpapers.preferences.AppsPrefs;
import com.rallelio.hockeywallpapers.preferences.Constants;
import com.rallelio.hockeywallpapers.utils.Image;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class SetWallpaperActivity extends AppCompatActivity implements CropImageView.OnGetCroppedImageCompleteListener {

    /**
     * Null-checked in onCreate, but the Glide target and the menu handler use it directly.
     */
    private CropImageView mCropImageView;

    /**
     * Ties the chooser started after the media scan to the check in onActivityResult.
     */
    private static final int REQUEST_CODE = 7;

    private int imgCode;

    /**
     * Registered on the application context in onCreate and unregistered there in onDestroy, so
     * the two calls must stay paired on the same context.
     */
    private BroadcastReceiver receiver;

    /**
     * Keeps the receiver from acting twice on repeated wallpaper-changed broadcasts; only a
     * cancelled chooser sets it back to false.
     */
    private boolean isWallpaperSet = false;

    /**
     * Kept in a field so it lives as long as the activity; Glide hands the decoded bitmap to
     * onResourceReady, which puts it into the crop view.
     */
    private SimpleTarget target = new SimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
            mCropImageView.setImageBitmap(resource);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.crop_image);

        Ads.decrementAdCounter();

        setUpToolbar();

        mCropImageView = findViewById(R.id.cropImageView);

        if (mCropImageView != null)
        {
            mCropImageView.setShowProgressBar(false);
            mCropImageView.setOnGetCroppedImageCompleteListener(this);
        }

        Intent intent = getIntent();
        // Example: position 2 with side 1 gives code 5; this must be computed before
        // loadImageSimpleTarget, which reads it.
        imgCode = (intent.getIntExtra("ImagePosition",0) * 2) +
                  (intent.getIntExtra("ImageRightOrLeft",0));

        loadImageSimpleTarget();

        //// ensuring if the wallpaper was set successfully
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if (isWallpaperSet == false)
                {
                    isWallpaperSet = true;

                    Intent intentLA = new Intent(context, LoadingActivity.class);
                    intentLA.putExtra("ImageCode", imgCode);
                    // The receiver runs with the application context, and starting an activity
                    // from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
                    intentLA.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intentLA);


                    //// increase settings ////
                    AppsPrefs.incrementNumSettingWallpapers(getApplicationContext());

                    SetWallpaperActivity.this.finish();
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_WALLPAPER_CHANGED);
        getApplicationContext().registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        getApplicationContext().unregisterReceiver(receiver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Clearing after super drops the view state that super just saved, so a recreated activity
        // starts from the intent alone.
        outState.clear();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_CODE) {
            // Only a cancelled chooser re-arms the receiver; other results leave the flag as it
            // is.
            if (resultCode == Activity.RESULT_CANCELED) {
                isWallpaperSet = false;
            }
        }
    }

    @Override
    public void onGetCroppedImageComplete(CropImageView crop, Bitmap bitmap, Exception error) {

        // Builds the folder as Pictures/<company_name>/<app_name_non_translatable> and creates it
        // only when missing; if mkdirs fails, nothing is saved or offered.
        String externalStorage = Environment.getExternalStoragePublicDirectory
                (Environment.DIRECTORY_PICTURES).toString();
        File folder = new File(externalStorage + File.separator
                + getResources().getString(R.string.company_name) + File.separator
                + getResources().getString(R.string.app_name_non_translatable));

        boolean success = true;
        if (!folder.exists())
            success = folder.mkdirs();

        if (success) {
            // Example: with a counter of 3 the name is the prefix, then 3, then the extension;
            // crops made before any wallpaper change overwrite that same file.
            String wlprName = Constants.WALLPAPER_PREFIX + AppsPrefs.getNumSettingWallpapers(getApplicationContext()) + Constants.JPG_EXTENSION;
            File imgFile = new File(folder, wlprName);

            try (OutputStream stream = new FileOutputStream(imgFile)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                stream.flush();

            } catch (Exception e) {
                e.printStackTrace();
                // A failed write stops here, so no scan and no chooser follow.
                return;
            }

            // open chooser for set as options //
            MediaScannerConnection.scanFile(this,
                    new String[]{imgFile.toString()},
                    null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri1) {
                            Intent intent1 = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent1.setDataAndType(uri1, "image/*");
                            intent1.putExtra("mimeType", "image/*");
                            startActivityForResult(Intent.createChooser(intent1,
                                    getApplicationContext().getResources().getString(R.string.set_as)),
                                    REQUEST_CODE);
                        }
                    });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.set_wallpaper, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.set_wallpaper:
                // Returns at once; the cropped bitmap arrives later in onGetCroppedImageComplete
                // through the listener set in onCreate.
                mCropImageView.getCroppedImageAsync();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void onBackPressed() {

        // Unlike ScaleImgActivity, this does not check whether an interstitial is loaded, only
        // that the network is connected.
        if (isNetworkAvailable())
            Ads.showInterstitialAd();

        super.onBackPressed();
        this.finish();
    }

    private void setUpToolbar()
    {
        Toolbar mToolbar = findViewById(R.id.toolbarSWA);

        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            mToolbar.setTitle(R.string.set_wlpr);

            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    private void loadImageSimpleTarget()
    {
        Glide.with(getApplicationContext())
                .load(Image.getImageSRC(getApplicationContext(), imgCode))
                .asBitmap()
                .into(target);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
