/*
 * Launches the Main entry activity through StartPath with a launcher intent that may carry a link.
 * Each test checks which screen starts next and whether Main finishes. Signed out, a plain launch
 * goes to the entrance with the link kept as data, but a link that names a screen opens that
 * screen directly. Signed in, the tabbed home opens with launch set, and a confirm-email link
 * first shows the server's answer in a dialog. One test seeds databases to check which ones
 * survive startup.
 */
package com.zallavia.app.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Main's routing: a link with a screen opens it; "confirm_email" confirms; else home or entrance. */
@RunWith(RobolectricTestRunner.class)
public class MainRoutingTest {
    private StartPath start;

    @Before
    public void setUp() throws Exception {
        start = new StartPath();
    }

    @After
    public void tearDown() {
        if (start != null) {
            start.stop();
        }
    }

    /**
     * Returns null until a dialog has been shown; after that, the right-hand button of the latest
     * dialog.
     */
    private static TextView okButton() {
        return ShadowDialog.getLatestDialog() == null ? null
                : (TextView) ShadowDialog.getLatestDialog().findViewById(com.zallavia.app.R.id.dialog_button_right);
    }

    @Test
    public void signedOutOpensTheEntranceAndKeepsTheLink() throws Exception {
        Activity main = start.launch(start.launcher("https://elsewhere.example/page"));
        Intent next = start.nextStarted();
        assertEquals("com.zallavia.app.activities.entrance.EntranceActivity", StartPath.screen(next));
        assertEquals("https://elsewhere.example/page", next.getDataString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void signedOutTheAppsLinkToMeOpensTheEntranceWithTheLink() throws Exception {
        // The app's own link scheme is treated like a foreign link when signed out: the entrance
        // opens with the link kept.
        start.launch(start.launcher("fancy://me?tab_name=badges"));
        Intent next = start.nextStarted();
        assertEquals("com.zallavia.app.activities.entrance.EntranceActivity", StartPath.screen(next));
        assertEquals("fancy://me?tab_name=badges", next.getDataString());
    }

    @Test
    public void signedInOpensTheTabbedHome() throws Exception {
        start.signIn();
        Activity main = start.launch(start.launcher(null));
        Intent next = start.nextStarted();
        assertEquals("com.zallavia.app.activities.home.TabHomeActivity", StartPath.screen(next));
        assertTrue(next.getBooleanExtra("launch", false));
        assertTrue(main.isFinishing());
    }

    @Test
    public void theStartKeepsTheFeedCachesAndDeletesOtherDatabases() throws Exception {
        // Four empty databases are created before launch; afterwards FEATURED, ACTIVITY_ME and
        // TIMELINE_1 must remain and SEARCH_lamp must be gone.
        for (String name : new String[] { "FEATURED", "ACTIVITY_ME", "TIMELINE_1", "SEARCH_lamp" }) {
            start.app.openOrCreateDatabase(name, 0, null).close();
        }
        start.launch(start.launcher(null));
        java.util.List<String> kept = java.util.Arrays.asList(start.app.databaseList());
        assertTrue(kept.toString(), kept.containsAll(java.util.Arrays.asList("FEATURED", "ACTIVITY_ME", "TIMELINE_1")));
        assertTrue(kept.toString(), !kept.contains("SEARCH_lamp"));
    }

    @Test
    public void aLinkToAScreenOpensItEvenSignedOut() throws Exception {
        start.launch(start.launcher("https://store.example/things/101"));
        Intent next = start.nextStarted();
        assertEquals("com.zallavia.app.activities.thing.ThingPagerActivity", StartPath.screen(next));
        // The thing id is parsed from the link's path and passed as a long extra, 101.
        assertEquals(101L, next.getLongExtra("thing_id", 0));
    }

    @Test
    public void confirmEmailAsksTheServerAndShowsItsAnswer() throws Exception {
        start.signIn();
        start.launch(start.launcher("https://store.example/confirm_email?key=confirm-ann"));
        StartPath.await(() -> StartPath.shown(okButton()));
        assertTrue(StartPath.text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("ann@mail.example"));
        // Nothing starts while the dialog is up; home opens only after its right-hand button is
        // clicked.
        assertEquals(null, start.nextStarted());
        okButton().performClick();
        assertEquals("com.zallavia.app.activities.home.TabHomeActivity", StartPath.screen(start.nextStarted()));
    }

    @Test
    public void aShopLinkWithASellersNameOpensThatSellersFeed() throws Exception {
        start.signIn();
        start.launch(start.launcher("https://store.example/shop/lumen"));
        // The shop activity is launched from the intent Main started, so the route passes through
        // two activities.
        androidx.fragment.app.FragmentActivity shop = (androidx.fragment.app.FragmentActivity) start.launch(start.nextStarted());
        app.home.ProductFeedFragment feed = (app.home.ProductFeedFragment) shop.getSupportFragmentManager().getFragments().get(0);
        // Waits until the feed has a seller id or the shop gives up and finishes; the assertions
        // after it tell the two apart, expecting the seller name to resolve to id 3.
        StartPath.await(() -> shop.isFinishing() || feed.feedId != 0);
        assertEquals(app.feed2.FeedLoader.FeedType.SELLER, feed.feedType);
        assertEquals(3, feed.feedId);
        assertTrue(!shop.isFinishing());
    }
}
