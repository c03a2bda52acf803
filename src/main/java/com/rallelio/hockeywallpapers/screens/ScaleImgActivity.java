/*
 * Shows one wallpaper as a zoomable preview and lets the user share it. The image code is built
 * from two intent extras as position * 2 + side, and the same code picks the drawable for both the
 * preview and the share. The preview is loaded with Glide and wrapped in a PhotoViewAttacher. A
 * menu toggle switches between cropped and unscaled display and rebuilds the menu. The share
 * action runs a static AsyncTask that decodes the bitmap, writes it as a JPEG to external storage
 * and sends it through a FileProvider URI, or sends text only when decoding fails. Back and the
 * toolbar's up arrow both end in finishActivity, showing an interstitial first when one is loaded.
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
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.rallelio.hockeywallpapers.R;
import com.rallelio.hockeywallpapers.ads.Ads;
import com.rallelio.hockeywallpapers.preferences.Constants;
import com.rallelio.hockeywallpapers.utils.Image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ScaleImgActivity extends AppCompatActivity {

    /**
     * Set only when the image view is found in onCreate; the menu handlers and onDestroy call it
     * directly, so they rely on that view existing in the layout.
     */
    private PhotoViewAttacher mAttacher;
    /**
     * Decides which menu resource onCreateOptionsMenu inflates; each toggle flips it and then
     * invalidates the menu so the opposite icon appears.
     */
    private boolean isFullscreen = false;
    /**
     * Both come from intent extras that default to 0, and are only used together as position * 2 +
     * side.
     */
    private int mPosition, mRightOrLeft;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.scale_img_view);

        // The interstitial on opening is shown only when an active network is connected.
        if (isNetworkAvailable())
            Ads.showInterstitialAd();

        setUpToolbar();

        Intent intent = getIntent();
        mPosition = intent.getIntExtra("ImagePosition",0);
        mRightOrLeft = intent.getIntExtra("ImageRightOrLeft",0);

        ImageView imageView = findViewById(R.id.imgScale);

        if (imageView != null)
        {
            // Example: position 3 with side 1 gives code 7, and position 0 with side 0 gives code
            // 0; startShareImg repeats this formula, so both must stay in step.
            int imageCode = (mPosition * 2) + mRightOrLeft;

            Glide.with(getApplicationContext())
                    .load(Image.getImageSRC(getApplicationContext(), imageCode))
                    .fitCenter()
                    .into(imageView);

            mAttacher = new PhotoViewAttacher(imageView);
            // Opens the preview already zoomed to 1.5x rather than fitted.
            mAttacher.setScale(1.5f);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        if (isFullscreen == false)
            getMenuInflater().inflate(R.menu.fullscreen, menu);
        else
            getMenuInflater().inflate(R.menu.fullscreen_exit, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId())
        {
            case R.id.fullscreen:
                // CENTER_CROP scales the image to fill the view and cuts off the overflowing
                // edges.
                mAttacher.setScaleType(ImageView.ScaleType.CENTER_CROP);
                isFullscreen = true;
                // Triggers onCreateOptionsMenu again so it inflates the menu that matches the new
                // flag.
                supportInvalidateOptionsMenu();
                return true;

            case R.id.fullscreen_exit:
                // CENTER shows the image at its own size without scaling.
                mAttacher.setScaleType(ImageView.ScaleType.CENTER);
                isFullscreen = false;
                supportInvalidateOptionsMenu();
                return true;

            case R.id.actionShareImg:
                startShareImg();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the attacher's hold on the image view; this throws if the view was missing in
        // onCreate.
        mAttacher.cleanup();
    }

    public void onBackPressed() {
        // An ad is attempted only when an interstitial is already loaded; either branch ends by
        // finishing the activity.
        if (needAds())
            setUpAds();
        else
            finishActivity();
    }

    private void startShareImg() {

        // Sharing is offered only while connected; offline, a centred toast is shown instead and
        // nothing is written.
        if(isNetworkAvailable()) {

            int imageCode = (mPosition * 2) + mRightOrLeft;

            // creating WaitDialog for process completion info
            WaitDialog swd = new WaitDialog();

            // The task takes the activity and dialog so it can show and dismiss the dialog around
            // the background work.
            new ShareImageTask(this, swd, imageCode).execute();

        } else {

            Toast toast = Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.no_net),
                    Toast.LENGTH_LONG);

            toast.setGravity(Gravity.CENTER, 0, 0);

            // Reaches into the toast's default layout, treating its view as a group whose first
            // child is the message text, so it can enlarge and top-align that text.
            ViewGroup group = (ViewGroup) toast.getView();
            TextView messageTextView = (TextView) group.getChildAt(0);

            messageTextView.setTextSize(16);
            messageTextView.setGravity(Gravity.TOP);
            toast.show();
        }
    }

    /**
     * Static, so it keeps no implicit link to the activity; onPreExecute shows the wait dialog on
     * the UI thread, doInBackground decodes and shares, and onPostExecute dismisses the dialog.
     */
    private static class ShareImageTask extends AsyncTask<Void, Void, Void> {

        //// reference to the calling activity with swd ////////////////////////////////////////////
        private WeakReference<ScaleImgActivity> activityReference;
        private WeakReference<WaitDialog> waitDialogReference;
        /**
         * A strong copy of the dialog taken from the weak reference at construction; onPreExecute
         * and onPostExecute use this field rather than the weak one.
         */
        private WaitDialog swd;
        private int imgCode;

        ShareImageTask(ScaleImgActivity context, WaitDialog swd, int imgCode) {
            activityReference = new WeakReference<>(context);
            waitDialogReference = new WeakReference<>(swd);
            this.swd = waitDialogReference.get();
            this.imgCode = imgCode;
        }

        @Override
        protected void onPreExecute() {
            ScaleImgActivity activity = activityReference.get();

            // Assumes the activity is still present when the task starts, which holds because
            // execute is called from its own menu handler.
            swd.show(activity.getSupportFragmentManager(), "WaitDialog");
        }

        @Override
        protected Void doInBackground(Void... params) {

            shareImage();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // After a recreation the dialog is no longer added; its restored copy dismisses itself.
            if (swd.isAdded()) {
                swd.dismiss();
            }
        }

        ///////////////// MAIN PART ////////////////////////////////////////////////////////////////
        private void shareImage() {

            ScaleImgActivity activity = activityReference.get();
            // The activity may have been destroyed and collected meanwhile, e.g. after a rotation.
            if (activity == null) {
                return;
            }

            // Decoding starts at full size; loadBitmapSafety only shrinks it when memory runs out.
            Bitmap bmpImgToShare = loadBitmapSafety(activity, Image.getImageSRC(activity, imgCode));

            if (bmpImgToShare != null)
                shareWithImg(activity, bmpImgToShare); // Share Img & String
            else
                shareWithoutImg(activity); // Share only String
        }

        private Bitmap loadBitmapSafety(Context context, int imageId)
        {
            return loadBitmapSafety(context, imageId, 1);
        }

        /**
         * On OutOfMemoryError it retries with inSampleSize raised by one, so the ratios tried are
         * 1, 2, 3 and 4, at most four decodes, and it returns null after the fourth fails; any
         * other exception returns null at once.
         */
        private Bitmap loadBitmapSafety(Context context, int imageId, int resizeRatio)
        {
            Bitmap bitmap = null;
            BitmapFactory.Options options;

            options = new BitmapFactory.Options();
            options.inSampleSize = resizeRatio;
            try {
                bitmap = BitmapFactory.decodeResource(context.getResources(),
                        imageId, options);
            } catch (OutOfMemoryError e) {
                if (resizeRatio == 4)
                {
                    return null;
                }
                else
                    return loadBitmapSafety(context, imageId, resizeRatio+1);

            }catch (Exception e){
                return null;
            }

            return bitmap;
        }

        private void shareWithImg(Context context, Bitmap img) {

            //Write file

            String externalStorage = Environment.getExternalStorageDirectory().toString();
            // Writes to the root of external storage, creating it only if missing; if creation
            // fails nothing is shared and there is no text-only fallback.
            File rootFolder = new File(externalStorage);

            boolean success = true;
            if (!rootFolder.exists())
                success = rootFolder.mkdirs();

            if (success)
            {
                // A fixed file name, so each share overwrites the previous image.
                File shareImgFile = new File(rootFolder, Constants.SHARE_JPG);

                //Write the image to the file
                try (OutputStream stream = new FileOutputStream(shareImgFile)) {
                    // JPEG at quality 100; the stream is closed by try-with-resources even when
                    // compress throws.
                    img.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    stream.flush();

                } catch (Exception e) {
                    // A failed write is logged and nothing is shared.
                    e.printStackTrace();
                    return;
                }

                // creating Uri with FileProvider
                Uri shareImageURI = FileProvider.getUriForFile(context,
                        "com.rallelio.hockeywallpapers.provider", shareImgFile);

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, shareImageURI);

                // The share text is the share_text string, a space, then the link prefix joined
                // with this app's package name.
                String appLink = Constants.GP_ADDITIONAL_LINK + context.getPackageName();
                String shareText = context.getResources().getString(R.string.share_text) + " " + appLink;
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);

                context.startActivity(Intent.createChooser(shareIntent,
                        context.getResources().getString(R.string.share)));
            }
        }

        /**
         * Text-only fallback used when no bitmap could be decoded; it adds the app name as the
         * subject.
         */
        private void shareWithoutImg(Context context) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);

            String appLink = Constants.GP_ADDITIONAL_LINK + context.getPackageName();
            String shareText = context.getResources().getString(R.string.share_text) + " " + appLink;
            sendIntent.putExtra(Intent.EXTRA_SUBJECT,
                    context.getResources().getString(R.string.app_name));
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            sendIntent.setType("text/plain");

            context.startActivity(Intent.createChooser(sendIntent,
                    context.getResources().getString(R.string.share)));
        }
    }

    private void setUpToolbar()
    {
        Toolbar mToolbar = findViewById(R.id.toolbarSIV);

        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            mToolbar.setTitle(R.string.preview);

            // The up arrow goes through onBackPressed, so it follows the same ad-then-finish path
            // as the back key.
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    private boolean needAds()
    {
        // Needing an ad means exactly that an interstitial has finished loading.
        return Ads.isInterstitialLoaded();
    }

    private void setUpAds()
    {
        // The ad is skipped offline, but the activity finishes in both cases.
        if (isNetworkAvailable())
            Ads.showInterstitialAd();

        finishActivity();
    }

    private void finishActivity()
    {
        super.onBackPressed();

        this.finish();
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // False when there is no active network, which getActiveNetworkInfo reports as null, or
        // when it is not connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
