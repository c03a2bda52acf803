/*
 * Tests the preview pager, the full-screen viewer and the lock on premium images. Each intent
 * carries a row position and a side, from which the pager page and image code follow. The helpers
 * build a screen from such an intent, read the Set button's icon, tap Set and check the position
 * and side of the next started screen. On a locked image Set shows the ad icon and leads to the
 * unlock offer, a no-video dialog or a no-network toast, depending on network and video state.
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

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.rallelio.hockeywallpapers.Harness;
import com.rallelio.hockeywallpapers.R;
import com.rallelio.hockeywallpapers.preferences.AppsPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * DeviceToast gives each Toast.makeText result the framework's notification view, as on a device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Harness.DeviceToast.class)
public class PreviewTest {

    /**
     * Side 1 is the right image of the row, as the gallery sends it for imgRight.
     */
    private static Intent on(int position, int side) {
        return new Intent().putExtra("ImagePosition", position).putExtra("ImageRightOrLeft", side);
    }

    private static PreviewActivity preview(int position, int side) {
        return Robolectric.buildActivity(PreviewActivity.class, on(position, side)).setup().get();
    }

    private static int setIcon(PreviewActivity preview) {
        ImageButton set = preview.findViewById(R.id.btnSetPF);
        // Compares the button's icon by the resource it was loaded from.
        return shadowOf(set.getDrawable()).getCreatedFromResId();
    }

    private static void tapSet(PreviewActivity preview) {
        preview.findViewById(R.id.btnSetPF).performClick();
        // Lets any dialog the tap adds commit before the test looks for it.
        Harness.idle(0);
    }

    private static void assertOpened(Class<?> screen, int position, int side, Intent intent) {
        assertEquals(screen.getName(), className(intent));
        assertEquals(position, intent.getIntExtra("ImagePosition", -1));
        assertEquals(side, intent.getIntExtra("ImageRightOrLeft", -1));
    }

    @Test
    public void pagingKeepsTheImageCodeAndTheSetIconFollowsItsLock() {
        // Locks image code 7, the page just right of the starting one.
        AppsPrefs.setBckgrdState(app(), 7, false);
        PreviewActivity preview = preview(3, 0);
        ViewPager pager = preview.findViewById(R.id.viewPagerPreview);
        // The page is position * 2 + side: 3 * 2 + 0 = 6.
        assertEquals(6, pager.getCurrentItem());
        assertEquals(R.drawable.ic_done_white_24dp, setIcon(preview));
        assertNotNull(((android.view.ViewGroup) preview.findViewById(R.id.PWF_ad_container)).getChildAt(0));

        pager.setCurrentItem(7);
        // Page 7 holds the locked code 7, so Set shows the ad icon; page 8 is unlocked.
        assertEquals(R.drawable.ic_action_ad_white, setIcon(preview));
        pager.setCurrentItem(8);
        assertEquals(R.drawable.ic_done_white_24dp, setIcon(preview));
        preview.findViewById(R.id.btnFullScreenPF).performClick();
        // Page 8 maps back to position 8 / 2 = 4 and side 8 % 2 = 0.
        assertOpened(ScaleImgActivity.class, 4, 0, nextStarted(preview));
        tapSet(preview);
        // On an unlocked page, Set goes straight to SetWallpaperActivity.
        assertOpened(SetWallpaperActivity.class, 4, 0, nextStarted(preview));
    }

    @Test
    public void aRecreatedPreviewStaysOnTheSwipedPageWithOneFragment() {
        AppsPrefs.setBckgrdState(app(), 8, false);
        ActivityController<PreviewActivity> controller =
                Robolectric.buildActivity(PreviewActivity.class, on(3, 0)).setup();
        ViewPager pager = controller.get().findViewById(R.id.viewPagerPreview);
        pager.setCurrentItem(7);
        pager.setCurrentItem(8);
        // The recreated preview stays on page 8 and reads its lock again, so the icon is the ad
        // icon for the locked code 8.
        PreviewActivity preview = controller.recreate().get();

        assertEquals(1, Harness.fragmentsIn(preview, R.id.containerPA));
        assertEquals(8, ((ViewPager) preview.findViewById(R.id.viewPagerPreview)).getCurrentItem());
        assertEquals(R.drawable.ic_action_ad_white, setIcon(preview));
        preview.findViewById(R.id.btnFullScreenPF).performClick();
        assertOpened(ScaleImgActivity.class, 4, 0, nextStarted(preview));
    }

    @Test
    public void fullScreenStartsZoomedAndItsMenuTogglesTheScaleType() {
        // Position 1, side 1: the right image of the second row.
        ScaleImgActivity full = Robolectric.buildActivity(ScaleImgActivity.class, on(1, 1)).setup().get();
        // The zoom state is read from the activity's private mAttacher field.
        PhotoViewAttacher attacher = ReflectionHelpers.getField(full, "mAttacher");
        // The viewer opens at 1.5 times scale.
        assertEquals(1.5f, attacher.getScale(), 0.01f);
        Toolbar toolbar = full.findViewById(R.id.toolbarSIV);

        shadowOf(full).clickMenuItem(R.id.fullscreen);
        Harness.idle(0);
        // Each menu item sets a scale type and swaps itself for the other; idling lets the menu
        // rebuild.
        assertEquals(ImageView.ScaleType.CENTER_CROP, attacher.getScaleType());
        assertNotNull(toolbar.getMenu().findItem(R.id.fullscreen_exit));
        shadowOf(full).clickMenuItem(R.id.fullscreen_exit);
        Harness.idle(0);
        assertEquals(ImageView.ScaleType.CENTER, attacher.getScaleType());
        assertNotNull(toolbar.getMenu().findItem(R.id.fullscreen));

        Harness.setOnline(false);
        shadowOf(full).clickMenuItem(R.id.actionShareImg);
        // Offline, sharing stops at a toast with the no_net text.
        assertEquals(app().getString(R.string.no_net), ShadowToast.getTextOfLatestToast());
        full.onBackPressed();
        // Back finishes the viewer.
        assertTrue(full.isFinishing());
    }

    @Test
    public void aRewardedVideoUnlocksTheLockedImage() {
        AppsPrefs.setBckgrdState(app(), 9, false);
        // Position 4, side 1 is page 4 * 2 + 1 = 9, the locked code.
        PreviewActivity preview = preview(4, 1);
        assertEquals(R.drawable.ic_action_ad_white, setIcon(preview));
        tapSet(preview);
        DialogFragment unlock = (DialogFragment) preview.getSupportFragmentManager()
                .findFragmentByTag("UnlockBackgroundDlg");
        ((AlertDialog) unlock.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.idle(0);

        // Image 9 is unlocked, the premium count reads 6, Set shows the done icon, and no
        // wallpaper screen is started.
        assertTrue(AppsPrefs.isBckgrdAvailable(app(), 9));
        assertEquals(6, AppsPrefs.getNumPremiumImgs(app()));
        assertEquals(R.drawable.ic_done_white_24dp, setIcon(preview));
        assertNull(nextStarted(preview));
    }

    @Test
    public void withNoVideoLoadedSetSaysSoAndLoadsOne() {
        AppsPrefs.setBckgrdState(app(), 9, false);
        Harness.setOnline(false); // the first load fails
        PreviewActivity preview = preview(4, 1);
        Harness.setOnline(true);
        tapSet(preview);
        // With no video loaded, Set shows NoRewardedAdDialog instead of the unlock offer.
        assertNotNull(preview.getSupportFragmentManager().findFragmentByTag("NoRewardedAdDialog"));
        assertNull(preview.getSupportFragmentManager().findFragmentByTag("UnlockBackgroundDlg"));
        tapSet(preview);
        // Now online, the load started by the first tap succeeds, so the second tap offers the
        // unlock.
        assertNotNull(preview.getSupportFragmentManager().findFragmentByTag("UnlockBackgroundDlg"));
    }

    @Test
    public void offlineSetOnALockedImageOnlySaysThereIsNoNetwork() {
        AppsPrefs.setBckgrdState(app(), 9, false);
        PreviewActivity preview = preview(4, 1);
        Harness.setOnline(false);
        tapSet(preview);
        // Offline, Set on a locked image only shows the no_net toast: no dialog opens and image 9
        // stays locked.
        assertEquals(app().getString(R.string.no_net), ShadowToast.getTextOfLatestToast());
        assertNull(preview.getSupportFragmentManager().findFragmentByTag("UnlockBackgroundDlg"));
        assertNull(preview.getSupportFragmentManager().findFragmentByTag("NoRewardedAdDialog"));
        assertFalse(AppsPrefs.isBckgrdAvailable(app(), 9));
    }
}
