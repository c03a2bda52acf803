/*
 * Robolectric tests of MainActivity, each on a freshly set-up activity: the image list's size and
 * tap target, the fragment count after recreation, the toolbar menu, and sharing. Sharing runs off
 * the main thread, so those tests wait on Harness.waitFor and clear FileProvider's cached roots
 * first.
 */
package com.rallelio.hockeywallpapers.screens;

import static com.rallelio.hockeywallpapers.Harness.app;
import static com.rallelio.hockeywallpapers.Harness.className;
import static com.rallelio.hockeywallpapers.Harness.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.rallelio.hockeywallpapers.Harness;
import com.rallelio.hockeywallpapers.R;
import com.rallelio.hockeywallpapers.preferences.AppsPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * Creates, starts and resumes a new gallery on each call.
     */
    private MainActivity gallery() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void theGalleryShowsEighteenRowsOfTwoAndOpensThePreviewOnTheTappedImage() {
        MainActivity gallery = gallery();
        RecyclerView rows = gallery.findViewById(R.id.rv_images);
        // Runs work already posted to the main looper before the list is laid out.
        Harness.idle(0);
        // Robolectric lays nothing out by itself; a fixed 480 by 4000 pixel box binds row 3, so
        // findViewHolderForAdapterPosition does not return null.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 4000);

        assertEquals(18, rows.getAdapter().getItemCount());
        View row = rows.findViewHolderForAdapterPosition(3).itemView;
        // Image width follows half the display width, not half the 480-pixel list.
        int half = app().getResources().getDisplayMetrics().widthPixels / 2;
        assertEquals(half, row.findViewById(R.id.imgRight).getLayoutParams().width);
        row.findViewById(R.id.imgRight).performClick();
        Intent preview = nextStarted(gallery);
        assertEquals(PreviewActivity.class.getName(), className(preview));
        // Row index 3, and side 1 for the right image of that row.
        assertEquals(3, preview.getIntExtra("ImagePosition", -1));
        assertEquals(1, preview.getIntExtra("ImageRightOrLeft", -1));
        assertTrue(((ViewGroup) gallery.findViewById(R.id.smartBannerAdmobGallery)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void aRecreatedGalleryShowsOneGallery() {
        // recreate builds a new activity from saved state, which brings the gallery fragment back
        // with it; a count of one means none was added on top.
        MainActivity recreated = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        assertEquals(1, Harness.fragmentsIn(recreated, R.id.fragment_container));
    }

    @Test
    public void theMenuDropsRateOnceRatedAndOpensAboutOrSettings() {
        MainActivity gallery = gallery();
        Toolbar toolbar = gallery.findViewById(R.id.toolbarMA);
        assertNotNull(toolbar.getMenu().findItem(R.id.actionRate));
        AppsPrefs.setRating(app(), 5);
        // Rebuilding the menu after a rating of 5 is stored removes Rate; idling lets the rebuild
        // run.
        gallery.invalidateOptionsMenu();
        Harness.idle(0);
        assertNull(toolbar.getMenu().findItem(R.id.actionRate));

        shadowOf(gallery).clickMenuItem(R.id.actionAbout);
        // About and Settings open the same screen, told apart by this extra; each default is the
        // opposite of the expected value, so a missing extra fails.
        assertTrue(nextStarted(gallery).getBooleanExtra("PreferencesActivity", false));
        shadowOf(gallery).clickMenuItem(R.id.actionSettings);
        assertFalse(nextStarted(gallery).getBooleanExtra("PreferencesActivity", true));
    }

    @Test
    public void shareWritesTheImageAndOffersItWithTheStoreLink() {
        // Sharing writes through FileProvider, whose roots are cached statically.
        Harness.forgetFileProviderRoots();
        MainActivity gallery = gallery();
        shadowOf(gallery).clickMenuItem(R.id.actionShare);

        // The array keeps what the lambda found, since nextStarted consumes each intent.
        Intent[] chooser = new Intent[1];
        Harness.waitFor(() -> (chooser[0] = nextStarted(gallery)) != null);
        Harness.idle(0);
        Dialog wait = ShadowDialog.getLatestDialog();
        // By the time the chooser is started, the progress dialog has been dismissed.
        assertTrue(wait instanceof ProgressDialog);
        assertFalse(wait.isShowing());
        File shared = new File(Environment.getExternalStorageDirectory(), "share.jpg");
        // The image is written to share.jpg in external storage, 90 pixels wide.
        assertEquals(90, BitmapFactory.decodeFile(shared.getPath()).getWidth());
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is offered through the app's FileProvider authority.
        assertEquals("com.rallelio.hockeywallpapers.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/share.jpg"));
        // Share text, one space, then this package's Play Store web link.
        assertEquals(app().getString(R.string.share_text)
                        + " https://play.google.com/store/apps/details?id=com.rallelio.hockeywallpapers",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aShareThatEndsAfterTheGalleryWasRecreatedLeavesNoWaitDialog() {
        Harness.forgetFileProviderRoots();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity gallery = controller.get();
        CountDownLatch slowStorage = new CountDownLatch(1);
        // A task that blocks on the latch is queued first on AsyncTask's serial executor, so it
        // holds back the share task until after the recreate.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                slowStorage.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        shadowOf(gallery).clickMenuItem(R.id.actionShare);
        // The restored WaitDialog copy dismisses itself in onCreate, because its
        // savedInstanceState is not null.
        MainActivity recreated = controller.recreate().get();
        slowStorage.countDown();

        // The chooser is reported on the first activity.
        Harness.waitFor(() -> nextStarted(gallery) != null);
        Harness.idle(0);
        assertNull(recreated.getSupportFragmentManager().findFragmentByTag("WaitDialog"));
    }
}
