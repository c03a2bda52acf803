/*
 * Drives the wallpaper screen through a crop, a save and the hand-off to the system's "set as"
 * chooser, then through the wallpaper-changed broadcasts that follow, and checks the short screen
 * shown afterwards. A shadow of MediaScannerConnection answers every scan with one fixed content
 * Uri, so the test can check that the chooser's target carries that Uri. The first test waits on
 * each asynchronous step in order: the image must be shown before cropping, and the chooser must
 * be started before the saved file and the broadcasts are checked.
 */
package com.rallelio.hockeywallpapers.screens;

import static com.rallelio.hockeywallpapers.Harness.app;
import static com.rallelio.hockeywallpapers.Harness.className;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.rallelio.hockeywallpapers.Harness;
import com.rallelio.hockeywallpapers.R;
import com.rallelio.hockeywallpapers.preferences.AppsPrefs;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SetWallpaperTest.DeviceMediaScanner.class)
public class SetWallpaperTest {

    /**
     * Fixed content Uri that the shadow scanner reports for every path; the ATTACH_DATA intent's
     * data is compared with it.
     */
    private static final Uri SCANNED = Uri.parse("content://media/external/images/media/1");

    /** The device's media scanner, which reports each file it scanned with its content Uri. */
    @Implements(MediaScannerConnection.class)
    public static class DeviceMediaScanner {
        /**
         * Calls back at once, once per path, on the calling thread, and ignores the context and
         * MIME types, so the app gets its content Uri without a real scan.
         */
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            for (String path : paths) {
                callback.onScanCompleted(path, SCANNED);
            }
        }
    }

    @Test
    public void setCropsSavesAndOffersTheImageThenCountsTheFirstWallpaperChange() {
        ActivityController<SetWallpaperActivity> screen = Robolectric.buildActivity(SetWallpaperActivity.class,
                new Intent().putExtra("ImagePosition", 1).putExtra("ImageRightOrLeft", 1)).setup();
        SetWallpaperActivity set = screen.get();
        CropImageView crop = set.findViewById(R.id.cropImageView);
        // The stub cropper crops whatever drawable the view holds, so the image must be shown
        // before the menu click; with no drawable the crop reports an error instead of a bitmap.
        Harness.waitFor(() -> crop.getDrawable() != null);

        shadowOf(set).clickMenuItem(R.id.set_wallpaper);
        // A one-slot array because the lambda can only capture effectively final locals; the wait
        // condition stores the started intent in it.
        ShadowActivity.IntentForResult[] chooser = new ShadowActivity.IntentForResult[1];
        // The stub cropper works on its own thread and posts its result to the main looper, so the
        // chooser appears only after waiting; getNextStartedActivityForResult removes the intent
        // it returns, which is why it is kept here.
        Harness.waitFor(() -> (chooser[0] = shadowOf(set).getNextStartedActivityForResult()) != null);

        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Rallelio/Hockey Wallpapers/wallpaper_1.jpg");
        Bitmap image = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(90, image.getWidth());
        assertEquals(160, image.getHeight());
        assertEquals(7, chooser[0].requestCode);
        // The chooser wraps the real target intent in EXTRA_INTENT.
        Intent setAs = chooser[0].intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals(SCANNED, setAs.getData());

        app().sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        app().sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        Harness.idle(0);
        Intent loading = shadowOf(app()).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), className(loading));
        assertEquals(3, loading.getIntExtra("ImageCode", -1));
        assertEquals(2, AppsPrefs.getNumSettingWallpapers(app()));
        assertTrue(set.isFinishing());
        screen.destroy();
        // Once the screen is destroyed, no receiver for the wallpaper-changed action may remain
        // registered, so the screen must unregister the one it used.
        assertTrue(shadowOf(app()).getReceiversForIntent(new Intent(Intent.ACTION_WALLPAPER_CHANGED)).isEmpty());
    }

    @Test
    public void theAfterSetScreenShowsTheImageThenCloses() {
        // With ImageCode 5 the screen must show img_5, checked through the resource id the
        // drawable was created from, and must be finishing after Harness.idle(2000).
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class,
                new Intent().putExtra("ImageCode", 5)).setup().get();
        ImageView image = loading.findViewById(R.id.imgLoading);
        assertEquals(R.drawable.img_5, shadowOf(image.getDrawable()).getCreatedFromResId());
        Harness.idle(2000);
        assertTrue(loading.isFinishing());
    }
}
