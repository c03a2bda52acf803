/*
 * Shows a swipeable pager of wallpaper images, starting at the image chosen by the caller, and
 * hosts a fragment whose buttons call back here to set, enlarge or share the image on screen. The
 * shown image is tracked as a line number plus a side (0 or 1). getImgCode() combines the two into
 * one code, which for in-range values equals the pager index. The pair is saved across recreation
 * and passed on to the wallpaper and zoom screens. A locked image is unlocked by watching a
 * rewarded video: onRewarded() sets a flag, and onRewardedVideoAdClosed() uses it to store the
 * unlock. Sharing decodes the image off the main thread and hands it to a chooser.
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
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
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
import com.rallelio.hockeywallpapers.preferences.AppsPrefs;
import com.rallelio.hockeywallpapers.preferences.Constants;
import com.rallelio.hockeywallpapers.utils.Image;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

public class PreviewActivity extends AppCompatActivity
        implements PWFListener,
        RewardedVideoAdListener,
        UnlockBackgroundDlgListener {

    /**
     * Fragment held in R.id.containerPA; its set-wallpaper button is refreshed whenever the shown
     * image or its lock state changes.
     */
    private PWFragment pwFragment;
    private RewardedVideoAd rewardedVideoAd;

    //ID of the Rewarded Ad that unlocks locked backgrounds in the pager:
    private final String rewardedAdId = "ca-app-pub-0000000000000000/0000000000";

    //The background image ID:
    private int mPosition;
    private int mRightOrLeft;

    /**
     * Pager index of the shown page: -1 until loadImage() finds it, then kept in step with the
     * pager by onPageSelected().
     */
    private int imgPagerPosition = -1;

    //For deliver reward to Users only successfully Rewarded Ad shown:
    private boolean isRewarded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_activity);

        // The video is requested up front so that it is already loaded when a locked image is
        // picked; startSetWallpaperActivity() checks isLoaded().
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedVideoAd.setRewardedVideoAdListener(this);
        loadRewardedVideoAd();

        if(isNetworkAvailable()) {
            Ads.showInterstitialAd();
        }

        setUpToolbar();

        Intent intent = getIntent();
        // Both extras default to 0, so a missing extra opens the first image of the first line.
        mPosition = intent.getIntExtra("ImagePosition", 0);
        mRightOrLeft = intent.getIntExtra("ImageRightOrLeft", 0);
        // A recreated activity goes on from the page that was shown, not the intent's.
        if (savedInstanceState != null) {
            mPosition = savedInstanceState.getInt("ImagePosition", mPosition);
            mRightOrLeft = savedInstanceState.getInt("ImageRightOrLeft", mRightOrLeft);
        }

        loadImage();

        // Runs after loadImage() so the fragment gets the image code of the page actually shown.
        // A recreated activity keeps the restored fragment and only brings its image code up to
        // date.
        if (savedInstanceState == null) {
            createPreviewFragment();
        } else {
            pwFragment = (PWFragment) getSupportFragmentManager().findFragmentById(R.id.containerPA);
            // Only the argument bundle is changed, so the fragment sees the new code the next time
            // it reads its arguments.
            pwFragment.getArguments().putInt("imgCode", getImgCode());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys are the ones onCreate reads back, and they override the intent extras after
        // recreation.
        outState.putInt("ImagePosition", mPosition);
        outState.putInt("ImageRightOrLeft", mRightOrLeft);
    }

    @Override
    public void onRewardedVideoAdLoaded() {}


    @Override
    public void onRewardedVideoAdOpened() {}

    @Override
    public void onRewardedVideoStarted() {}

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // Only records the reward, so a video closed before the reward is earned unlocks nothing.
        isRewarded = true;
    }


    @Override
    public void onRewardedVideoAdClosed() {
        if(isRewarded) {

            // Marks the shown image as unlocked and uses up one premium slot, then refreshes the
            // fragment's button for the same image code.
            AppsPrefs.setBckgrdState(getApplicationContext(), getImgCode(), true);
            AppsPrefs.setNumPremiumImgs(
                    getApplicationContext(),
                    AppsPrefs.getNumPremiumImgs(getApplicationContext()) - 1);

            // A shown rewarded video cannot be shown again, so the next one is requested at once.
            loadRewardedVideoAd();
            pwFragment.updateSetWlprBtnState(getImgCode());
        }

        // Cleared on every close, so the next close without a reward does nothing.
        isRewarded = false;
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {}

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {}

    @Override
    public void onRewardedVideoCompleted() {}

    private void loadRewardedVideoAd() {
        rewardedVideoAd.loadAd(rewardedAdId, new AdRequest.Builder().build());
    }

    @Override
    public void onResume() {
        // The lifecycle is passed on to the ad so it can pause and release its resources along
        // with the activity.
        rewardedVideoAd.resume(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        rewardedVideoAd.pause(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        rewardedVideoAd.destroy(this);
        super.onDestroy();
    }

    @Override
    public void unlockBgByAd() {
        // Called from the unlock dialog, which is only opened after isLoaded() returned true.
        rewardedVideoAd.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();

        // Leaving the screen also triggers an interstitial, but only when a network is connected.
        if(isNetworkAvailable()) {
            Ads.showInterstitialAd();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.preview_menu, menu);

        // RateDialog stores a rating of 5 for the positive and neutral buttons, so the rate item
        // disappears once either has been pressed.
        if(AppsPrefs.getRating(getApplicationContext()) > 0) {
            menu.removeItem(R.id.actionRatePM);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.actionRatePM:
                rate();
                return true;
            case R.id.actionAboutPM:
                // The boolean extra tells PreferencesActivity which item was chosen: true for
                // about, false for settings.
                openPreferencesActivity(true);
                return true;
            case R.id.actionSettingsPM:
                openPreferencesActivity(false);
                return true;
            default:
        }
        return super.onOptionsItemSelected(item);
    }


    // PWFListener START:
    @Override
    public void createSetWallpaperActivity() {
        startSetWallpaperActivity();
    }

    @Override
    public void createScaleImgViewActivity() {
        startScaleImgViewActivity();
    }

    @Override
    public void share() {
        // The image code is taken when the button is tapped, so later swipes do not change what
        // gets shared.
        new ShareImageTask(this, new WaitDialog(), getImgCode()).execute();
    }

    /**
     * Holds the activity weakly so that a running task does not keep it alive; the dialog is also
     * held strongly in swd for the task's whole life.
     */
    private static class ShareImageTask extends AsyncTask<Void, Void, Void> {

        private WeakReference<PreviewActivity> activityReference;
        private WeakReference<WaitDialog> waitDialogReference;
        private WaitDialog swd;

        private int imgCode;

        ShareImageTask(PreviewActivity context, WaitDialog waitDialog, int imgCode) {
            activityReference = new WeakReference<>(context);
            waitDialogReference = new WeakReference<>(waitDialog);
            swd = waitDialogReference.get();
            this.imgCode = imgCode;
        }

        @Override
        protected void onPreExecute() {
            PreviewActivity pa = activityReference.get();
            // The wait dialog is shown on the main thread before the decode and file write start
            // in the background.
            swd.show(pa.getSupportFragmentManager(), "WaitDialog");
        }

        @Override
        protected Void doInBackground(Void... arg0) {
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

        private void shareImage() {
            PreviewActivity pa = activityReference.get();
            // The activity may have been destroyed and collected meanwhile, e.g. after a rotation.
            if (pa == null) {
                return;
            }

            // Decodes the full-size drawable for the captured code; a null result means that even
            // the coarsest sample size failed.
            Bitmap bmp = loadBitmapSafety(pa, Image.getImageSRC(pa, imgCode));
            // If decoding fails, a text-only share with the link is offered instead of nothing.
            if(bmp != null) {
                shareWithImg(pa, bmp);
            } else {
                shareWithoutImg(pa);
            }
        }

        private Bitmap loadBitmapSafety(Context context, int res) {
            return loadBitmapSafety(context, res, 1);
        }

        /**
         * Each OutOfMemoryError retries with the next sample size (1, 2, 3, 4); it gives up with
         * null after the fourth try, and other exceptions give null at once.
         */
        private Bitmap loadBitmapSafety(Context context, int res, int sampleSize) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;

            Bitmap bmp = null;
            try {
                bmp = BitmapFactory.decodeResource(context.getResources(), res, options);
            } catch (OutOfMemoryError e) {
                if(sampleSize == 4) {
                    return null;
                }
                sampleSize++;
                bmp = loadBitmapSafety(context, res, sampleSize);

            } catch(Exception e) {
                bmp = null;
            }
            return bmp;
        }

        private void shareWithImg(Context context, Bitmap bmp) {
            // The JPEG goes to the root of external storage under Constants.SHARE_JPG; mkdirs runs
            // only if that directory is missing.
            String path = Environment.getExternalStorageDirectory().toString();

            File file = new File(path);
            boolean success = true;
            if (!file.exists()) {
                success = file.mkdirs();
            }
            if (success) {
                File imageFile = new File(file, Constants.SHARE_JPG);
                // Try-with-resources closes the stream; if the write fails, the method returns
                // without sharing anything, not even the text fallback.
                try (OutputStream out = new FileOutputStream(imageFile)) {
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();

                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                // The authority must match the one the FileProvider is registered under, or
                // getUriForFile throws instead of returning a content URI.
                Uri uri = FileProvider.getUriForFile(context,
                        "com.rallelio.hockeywallpapers.provider", imageFile);

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, uri);


                // The same message as the text-only share goes along with the image.
                String marketLink = Constants.GP_ADDITIONAL_LINK
                        + context.getPackageName();

                String message = context.getResources().getString(R.string.share_text)
                        + " " + marketLink;

                intent.putExtra(Intent.EXTRA_TEXT, message);
                context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.share)));
            }
        }

        private void shareWithoutImg(Context context) {

            // Text-only fallback: the app name is the subject and the message carries the link.
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");

            String marketLink = Constants.GP_ADDITIONAL_LINK
                    + context.getPackageName();

            String text = context.getResources().getString(R.string.share_text)
                    + " " + marketLink;

            shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name));
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);

            context.startActivity(Intent.createChooser(shareIntent, context.getResources().getString(R.string.share)));
        }
    }
    // PWFListener END.

    private void setUpToolbar() {

        // The toolbar is optional; without it the activity simply has no up button.
        Toolbar previewActivityToolbar = findViewById(R.id.toolbarPA);

        if(previewActivityToolbar != null) {
            setSupportActionBar(previewActivityToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            previewActivityToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The navigation icon runs the same path as the back key, including the
                    // interstitial.
                    onBackPressed();
                }
            });
        }
    }
    private void loadImage() {
        int cnt = 0;

        for(int i = 0; i < Constants.NUM_LINES; i++) {

            for (int j = 0; j < 2; j++) {

                if(mPosition == i && mRightOrLeft == j) {
                    imgPagerPosition = cnt;
                    break;
                }

                cnt++;
            }

            // The inner break only leaves the side loop, so this check is needed to stop the outer
            // loop as well.
            if(imgPagerPosition >= 0) {
                break;
            }
        }

        //No match: the last page is used
        if(imgPagerPosition < 0) {
            // With no match, cnt has counted every page (NUM_LINES * 2), so cnt - 1 is the last
            // page.
            imgPagerPosition = cnt - 1;
        }

        ViewPager viewPagerPreview = findViewById(R.id.viewPagerPreview);

        if(viewPagerPreview != null) {
            // The pager takes half the display height, leaving the rest for the fragment.
            viewPagerPreview.getLayoutParams().height = Image.getDisplayHeight(getApplicationContext()) / 2;

            viewPagerPreview.setAdapter(new ImagePagerAdapter());
            viewPagerPreview.setCurrentItem(imgPagerPosition);
            viewPagerPreview.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    if(position > imgPagerPosition) {
                        imgPagerPosition++;
                        if(mRightOrLeft == 1) {
                            mPosition++;
                            mRightOrLeft = 0;
                        } else {
                            mRightOrLeft = 1;
                        }
                    } else if(position < imgPagerPosition) {
                        imgPagerPosition--;
                        if(mRightOrLeft == 0) {
                            mPosition--;
                            mRightOrLeft = 1;
                        } else {
                            mRightOrLeft = 0;
                        }
                    }
                    // The lock state may differ between images, so the button is refreshed for the
                    // new code.
                    pwFragment.updateSetWlprBtnState(getImgCode());
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    private class ImagePagerAdapter extends PagerAdapter {
        /**
         * Fixed at 36 pages; the loop alternates even and odd codes, so entry i holds the image
         * for code i (i = 2 gives cnt 1, code 2; i = 3 gives code 3).
         */
        private int[] mImages = new int[36];

        ImagePagerAdapter() {
            int cnt = 0;
            boolean flag = false;

            for(int i = 0; i < mImages.length; i++) {
                if(!flag) {
                    mImages[i] = Image.getImageSRC(getApplicationContext(), cnt * 2);
                    flag = true;
                } else {
                    mImages[i] = Image.getImageSRC(getApplicationContext(), cnt * 2 + 1);
                    cnt++;
                    flag = false;
                }
            }

        }

        @Override
        public int getCount() {
            return mImages.length;
        }

        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // A fresh ImageView is built for each page; Glide loads the drawable into it and crops
            // it to fill the view.
            ImageView imageView = new ImageView(getApplicationContext());

            Glide
                    .with(getApplicationContext())
                    .load(mImages[position])
                    .centerCrop()
                    .into(imageView);

            container.addView(imageView);
            return imageView;
        }
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the view that instantiateItem returned for this page, which is also the key
            // object checked by isViewFromObject.
            container.removeView((ImageView) object);
        }
        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

    private void createPreviewFragment() {
        pwFragment = new PWFragment();
        Bundle args = new Bundle();
        // The fragment receives the code of the image currently shown, which loadImage() has
        // already settled.
        args.putInt("imgCode", getImgCode());
        pwFragment.setArguments(args);

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.containerPA, pwFragment)
                .addToBackStack("Preview")
                .commit();
    }

    private void startSetWallpaperActivity() {

        // Unlocked images open directly. When online, a loaded video offers the unlock dialog;
        // otherwise a notice is shown and a new load is started. Offline, only a toast is shown.
        if(AppsPrefs.isBckgrdAvailable(getApplicationContext(), getImgCode())) {
            Intent intent = new Intent(this, SetWallpaperActivity.class);
            intent.putExtra("ImagePosition", mPosition);
            intent.putExtra("ImageRightOrLeft", mRightOrLeft);
            startActivity(intent);
        } else if(isNetworkAvailable()) {
            if(rewardedVideoAd.isLoaded()) {
                DialogFragment unlockBackgroundDlg = new UnlockBackgroundDlg();
                unlockBackgroundDlg.show(getSupportFragmentManager(), "UnlockBackgroundDlg");
            } else {
                DialogFragment noRewardedAdDlg = new NoRewardedAdDialog();
                noRewardedAdDlg.show(getSupportFragmentManager(), "NoRewardedAdDialog");
                loadRewardedVideoAd();
            }

        } else {
            Toast noNetToast = Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.no_net), Toast.LENGTH_LONG);

            noNetToast.setGravity(Gravity.CENTER, 0, 0);

            // Enlarges and realigns the message by reaching into the toast's default view, whose
            // first child is taken to be its text.
            ViewGroup toastView = (ViewGroup) noNetToast.getView();
            TextView toastMessage = (TextView) toastView.getChildAt(0);
            toastMessage.setTextSize(16);
            toastMessage.setGravity(Gravity.TOP);
            noNetToast.show();
        }
    }

    private void startScaleImgViewActivity() {
        Intent intent = new Intent(this, ScaleImgActivity.class);
        // The pair is passed with the same keys this activity reads, so the zoom screen gets the
        // same image.
        intent.putExtra("ImagePosition", mPosition);
        intent.putExtra("ImageRightOrLeft", mRightOrLeft);
        startActivity(intent);
    }

    private void rate() {
        DialogFragment rateDialog = new RateDialog();
        rateDialog.show(getSupportFragmentManager(), "RateDialog");
    }

    private void openPreferencesActivity(boolean show) {
        Intent intent = new Intent(this, PreferencesActivity.class);
        intent.putExtra("PreferencesActivity", show);
        startActivity(intent);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when there is an active network and it reports being connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private int getImgCode() {
        return mPosition * 2 + mRightOrLeft;
    }
}
