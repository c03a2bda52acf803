/*
 * Tests CrossPromoOfferWallActivity against a local HttpServer that answers at the feed URL from
 * R.string.cross_promo_file_url with files under stubs/feed. shownList waits for the list's
 * adapter and lays the list out, so row can fetch bound rows and text can read their fields. The
 * tests cover the rows built from the feed, the store link each row opens, keeping the list across
 * a view rebuild and a recreate, an unreachable feed, and the rate prompt.
 */
package com.rallelio.hockeywallpapers.screens;

import static com.rallelio.hockeywallpapers.Harness.app;
import static com.rallelio.hockeywallpapers.Harness.className;
import static com.rallelio.hockeywallpapers.Harness.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.rallelio.hockeywallpapers.Harness;
import com.rallelio.hockeywallpapers.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class OfferWallTest {

    /**
     * Set only by tests that call serveFeed; stopFeed frees the port so the next test can bind it.
     */
    private HttpServer feedServer;

    /** Serves stubs/feed at the address R.string.cross_promo_file_url names. */
    private void serveFeed() throws IOException {
        // Binding the URL's own host and port routes the app's request here; a URL with no
        // explicit port gives -1, which InetSocketAddress rejects.
        URL url = new URL(app().getString(R.string.cross_promo_file_url));
        feedServer = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        feedServer.createContext("/", exchange -> {
            // The request path is read from under stubs/feed, relative to the working directory; a
            // missing file makes readAllBytes throw.
            byte[] body = Files.readAllBytes(Paths.get("stubs/feed", exchange.getRequestURI().getPath()));
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        feedServer.start();
    }

    @After
    public void stopFeed() {
        if (feedServer != null) {
            // Zero delay: the server closes at once.
            feedServer.stop(0);
        }
    }

    private CrossPromoOfferWallActivity open() {
        return Robolectric.buildActivity(CrossPromoOfferWallActivity.class).setup().get();
    }

    private static RecyclerView shownList(CrossPromoOfferWallActivity wall) {
        RecyclerView list = wall.findViewById(R.id.rv_cross_promo_offer_wall);
        // The adapter is set by background work; waitFor pumps the main looper until it is set,
        // failing after ten seconds.
        Harness.waitFor(() -> list.getAdapter() != null);
        // Without an explicit layout no rows are bound, and row could not find them.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        // Throws NullPointerException when the position has no bound holder.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static CharSequence text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText();
    }

    @Test
    public void listsTheFeedWithoutThisAppAndOpensRows() throws IOException {
        serveFeed();
        CrossPromoOfferWallActivity wall = open();
        RecyclerView list = shownList(wall);

        // This app's own row comes first, then two rows from the feed.
        assertEquals(3, list.getAdapter().getItemCount());
        View own = row(list, 0);
        assertEquals(app().getString(R.string.app_name), text(own, R.id.txtTitleCrossPromoOfferWallAd));
        assertEquals(app().getString(R.string.cross_promo_ad_additional_txt_for_app),
                text(own, R.id.txtInfoCrossPromoOfferWallAd));
        // The own row hides the label but keeps its space, and removes the divider entirely.
        assertEquals(View.INVISIBLE, own.findViewById(R.id.txtCrossPromoAdLabel).getVisibility());
        assertEquals(View.GONE, own.findViewById(R.id.crossPromoAdDivider).getVisibility());
        assertEquals("Goalie Drills", text(row(list, 1), R.id.txtTitleCrossPromoOfferWallAd));
        assertEquals("Rink Scoreboard", text(row(list, 2), R.id.txtTitleCrossPromoOfferWallAd));

        // The own row opens the gallery instead of a store page.
        own.performClick();
        assertEquals(MainActivity.class.getName(), className(nextStarted(wall)));

        // The store app when one is there, else the web store.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.goaliedrills"));
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.example.goaliedrills"));
        // With activity checks on, startActivity fails for intents that nothing resolves, so the
        // registered resolve entries decide which link a row opens.
        shadowOf(wall.getApplication()).checkActivities(true);
        shadowOf(wall.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        // Only the web link resolves so far, so it is the one used.
        row(list, 1).performClick();
        assertEquals(web.getData(), nextStarted(wall).getData());
        shadowOf(wall.getPackageManager()).addResolveInfoForIntent(market, new ResolveInfo());
        // Once the market link resolves too, it is preferred.
        row(list, 1).performClick();
        assertEquals(market.getData(), nextStarted(wall).getData());
    }

    @Test
    public void aNewViewKeepsTheListAndARecreatedWallKeepsOneOfferWall() throws IOException {
        serveFeed();
        ActivityController<CrossPromoOfferWallActivity> controller =
                Robolectric.buildActivity(CrossPromoOfferWallActivity.class).setup();
        shownList(controller.get());
        FragmentManager fragments = controller.get().getSupportFragmentManager();
        Fragment offerWall = fragments.findFragmentById(R.id.cpowa_fragment_container);
        // Detaching and then attaching destroys and rebuilds the fragment's view while the
        // instance stays, so the new list must still show the same three rows.
        fragments.beginTransaction().detach(offerWall).commitNow();
        fragments.beginTransaction().attach(offerWall).commitNow();
        // Looked up through the fragment's new view.
        RecyclerView list = offerWall.getView().findViewById(R.id.rv_cross_promo_offer_wall);
        assertEquals(3, list.getAdapter().getItemCount());

        controller.recreate();
        // After recreation, only the restored offer wall sits in its container.
        assertEquals(1, Harness.fragmentsIn(controller.get(), R.id.cpowa_fragment_container));
    }

    @Test
    public void anUnreachableFeedLeavesOnlyThisAppsRow() {
        // No server runs here, so the feed request fails and only the own row is listed.
        RecyclerView list = shownList(open());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void everyFourthOpeningOffersTheRateDialog() {
        // The opening count carries over between the eight activities of this test, so openings 4
        // and 8 add RateDialog and the other six do not.
        for (int opening = 1; opening <= 8; opening++) {
            CrossPromoOfferWallActivity wall = open();
            Object rate = wall.getSupportFragmentManager().findFragmentByTag("RateDialog");
            if (opening % 4 == 0) {
                assertNotNull(rate);
            } else {
                assertNull(rate);
            }
        }
    }
}
