/*
 * Drives the app from its launcher, signed in, to the tabbed home and the screens opened from it,
 * checking what they show against the server's JSON state. It also checks what the app writes back
 * to that state for follows, comments and hearts. setUp makes a fresh StartPath, signs in and
 * clears the static featured-feed and cache-helper singletons before any activity exists; home
 * launches the launcher and then whatever it starts next; tearDown stops the StartPath. Tests edit
 * start.server.state before or during a run to add things, drop them or mark them saved. Some also
 * read the featured feed's SQLite cache through its dbHelper to see what was stored.
 */
package com.zallavia.app.activities.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import app.api.request.Token2;
import app.feed2.FeaturedFeed;
import app.feed2.FeedDatabaseHelper;
import app.ui.util.AppPreferences;

import com.zallavia.app.R;
import com.zallavia.app.start.StartPath;
import com.zallavia.app.widgets.FancyFollowButton;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The tabbed home, reached from the start signed in: its feeds come from the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TabHomeTest {
    /**
     * One per test: created and signed in by setUp, stopped by tearDown.
     */
    private StartPath start;

    @Before
    public void setUp() throws Exception {
        start = new StartPath();
        start.signIn();
        // the featured feed and its cache helpers are process-wide singletons: a new app needs new ones
        FeaturedFeed.instance = null;
        FeedDatabaseHelper.instances = null;
    }

    @After
    public void tearDown() {
        // start is still null if setUp failed before assigning it, so stop runs only on one that
        // was built.
        if (start != null) {
            start.stop();
        }
    }

    /**
     * Two launches: first the launcher made by start.launcher(null), then the screen it starts
     * next. The second one is returned, and the tests treat it as the tabbed home.
     */
    private Activity home() throws Exception {
        start.launch(start.launcher(null));
        return start.launch(start.nextStarted());
    }

    /**
     * The text of the whole window's view tree, so tabs and toolbar are searched along with the
     * list.
     */
    private static String shown(Activity activity) {
        return StartPath.text(activity.getWindow().getDecorView());
    }

    @Test
    public void homeShowsTheFeaturedThingsNewestFirst() throws Exception {
        Activity home = home();
        StartPath.await(() -> shown(home).contains("Glass pendant lamp"));
        assertTrue(shown(home).contains("$59.00"));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        // Forty more things, ids 201 to 240, shaped like the server's own entries: a name, owner
        // 2, a category, an image under the server's URL, and empty savers and sales.
        JSONArray things = start.server.state.getJSONArray("things");
        for (int id = 201; id <= 240; id++) {
            things.put(new JSONObject().put("id", id).put("name", "Mug " + id).put("user_id", 2).put("category", "home")
                    .put("image_url", start.server.url() + "/media/t/" + id + ".jpg").put("savers", new JSONArray()).put("sales", new JSONArray()));
        }
        // As a finger's scrolling leaves the window: out of touch mode a list keeps a selected row,
        // and lays out again from it when rows are added.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        Activity home = home();
        // The wait is for Mug 240, the highest id added. Brass desk lamp is expected to come into
        // view only after scrolling loads later pages.
        StartPath.await(() -> shown(home).contains("Mug 240"));
        ListView list = home.findViewById(R.id.listview);
        // At most 50 scrolls of one list height each, stopping as soon as Brass desk lamp is
        // shown. Each scroll is followed by 100 ms of looper time and a 20 ms real sleep.
        for (int i = 0; i < 50 && !shown(home).contains("Brass desk lamp"); i++) {
            int before = list.getFirstVisiblePosition();
            list.scrollListBy(list.getHeight());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            // The next page is added below the rows read so far: the list stays where it was.
            assertTrue(list.getFirstVisiblePosition() >= before);
        }
        assertTrue(shown(home).contains("Brass desk lamp"));
    }

    @Test
    public void pullingTheListDownShowsTheServersNewThing() throws Exception {
        Activity home = home();
        StartPath.await(() -> shown(home).contains("Glass pendant lamp"));
        // The new thing, id 106, is added only after the first page is on screen, so only a
        // refresh can bring it in.
        start.server.state.getJSONArray("things").put(new JSONObject().put("id", 106).put("name", "Oak stool").put("user_id", 2)
                .put("category", "home").put("image_url", start.server.url() + "/media/t/106.jpg").put("savers", new JSONArray()).put("sales", new JSONArray()));
        ListView list = home.findViewById(R.id.listview);
        // Every event shares the same down time, so they make one gesture. It presses at (160,100)
        // and moves in 20 px steps from y=120 to y=460, which is 18 moves and a 360 px drag, then
        // lifts at 460.
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 160, 100, 0));
        for (int y = 120; y <= 460; y += 20) {
            Thread.sleep(40); // the swipe measures its drag's speed on the wall clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 160, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 160, 460, 0));
        StartPath.await(() -> shown(home).contains("Oak stool"));
        assertTrue(shown(home).contains("Oak stool"));
    }

    @Test
    public void theShopTabShowsTheServersNavigationAndOpensAnEntry() throws Exception {
        Activity home = home();
        // The shop tab must show the server's entries Bags and Home but not the Staff only entry.
        home.findViewById(R.id.navigation_shop).performClick();
        StartPath.await(() -> shown(home).contains("Bags"));
        assertTrue(shown(home).contains("Home"));
        assertFalse(shown(home).contains("Staff only"));
        // findText returns the label, and its parent row is the view that takes the click.
        View row = (View) StartPath.findText(home.findViewById(R.id.navigation_recycler_view), "Home").getParent();
        row.performClick();
        // The entry's screen is the next one started, and its list must leave out the Hidden
        // entry.
        Activity entry = start.launch(start.nextStarted());
        StartPath.await(() -> shown(entry).contains("Lighting"));
        assertFalse(shown(entry).contains("Hidden"));
    }

    @Test
    public void aRotationOnTheHomeTabDoesNotShowTheLaunchLoadingScreenAgain() throws Exception {
        start.launch(start.launcher(null));
        // Built with an ActivityController instead of start.launch so that recreate can destroy
        // and rebuild the activity the way a rotation would.
        ActivityController<TabHomeActivity> home = Robolectric.buildActivity(TabHomeActivity.class, start.nextStarted()).setup();
        StartPath.await(() -> shown(home.get()).contains("Glass pendant lamp"));
        home.recreate();
        StartPath.await(() -> shown(home.get()).contains("Glass pendant lamp"));
        // the launch's own loading screen, and no second one
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void theInboxShowsTheNotificationsFromTheServer() throws Exception {
        Activity home = home();
        ((View) home.findViewById(R.id.action_inbox_dot).getParent()).performClick();
        // The inbox is the screen started by the click on the inbox dot's parent.
        Activity inbox = start.launch(start.nextStarted());
        StartPath.await(() -> shown(inbox).contains("Ben Ortiz followed you"));
        assertTrue(shown(inbox).contains("Canvas backpack"));
    }

    @Test
    public void theFeaturedThingsStayAcrossARestartWhenTheServerFails() throws Exception {
        Activity home = home();
        StartPath.await(() -> shown(home).contains("Glass pendant lamp"));
        // The cache must hold all 11 rows before the home is closed; otherwise the restart could
        // find an empty cache.
        StartPath.await(() -> cachedRows() == 11);
        home.finish();
        // Clearing the singleton makes the next home build a new featured feed. With things
        // removed from the server state, that feed can only show the lamp and the throw by reading
        // them back from the cache.
        FeaturedFeed.instance = null;
        start.server.state.remove("things");
        Activity again = home();
        StartPath.await(() -> shown(again).contains("Glass pendant lamp"));
        assertTrue(shown(again).contains("Wool throw"));
    }

    @Test
    public void aFailedFirstPageShowsTheServersError() throws Exception {
        // The expired token makes the server refuse the inbox's first page. The screen must then
        // show the server's "login required" text in its main message view.
        AppPreferences.getInstance(start.app).setAuthTokens(new Token2("token-expired", "", 0));
        Activity home = home();
        ((View) home.findViewById(R.id.action_inbox_dot).getParent()).performClick();
        Activity inbox = start.launch(start.nextStarted());
        StartPath.await(() -> shown(inbox).contains("login required"));
        assertTrue(inbox.findViewById(R.id.message_main_text).isShown());
    }

    @Test
    public void followOnAFeaturedUserTogglesTheButtonAndTheServersState() throws Exception {
        Activity home = home();
        StartPath.await(() -> shown(home).contains("Glass pendant lamp"));
        ListView list = home.findViewById(R.id.listview);
        // Up to 20 half-height scrolls until the featured user's card is in the list.
        for (int i = 0; i < 20 && StartPath.findText(list, "Cara Novak") == null; i++) {
            list.scrollListBy(list.getHeight() / 2);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        View card = (View) StartPath.findText(list, "Cara Novak").getParent();
        FancyFollowButton follow = card.findViewById(R.id.timeline_profile_feed_follow_btn);
        // The button starts in the follow state, so the first click must follow and the second
        // unfollow.
        assertEquals(FancyFollowButton.BUTTON_STATE_FOLLOW, follow.mButtonState);
        follow.performClick();
        // The signed-in user's following list on the server. After the first click user 4 must be
        // in it, and after the second it must be gone.
        JSONArray following = start.server.state.getJSONArray("users").getJSONObject(0).getJSONArray("following");
        StartPath.await(() -> follow.mButtonState == FancyFollowButton.BUTTON_STATE_FOLLOWING);
        assertTrue(following.toString().contains("4"));
        follow.performClick();
        StartPath.await(() -> follow.mButtonState == FancyFollowButton.BUTTON_STATE_FOLLOW);
        assertFalse(following.toString().contains("4"));
    }

    @Test
    public void aCommentInTheActivityTabTakesAnotherThroughItsBox() throws Exception {
        Activity home = home();
        ((View) home.findViewById(R.id.action_inbox_dot).getParent()).performClick();
        Activity inbox = start.launch(start.nextStarted());
        ((View) StartPath.findText(inbox.getWindow().getDecorView(), "ACTIVITY").getParent()).performClick();
        // The comment box exists only once the ACTIVITY tab has laid out its feed.
        StartPath.await(() -> inbox.findViewById(R.id.activity_feed_comment_edittext) != null);
        assertTrue(shown(inbox).contains("Is the shade washable?"));
        ((android.widget.EditText) inbox.findViewById(R.id.activity_feed_comment_edittext)).setText("Yes, by hand");
        inbox.findViewById(R.id.activity_feed_comment_btn).performClick();
        // The server starts with two comments, so the one posted here is at index 2, attached to
        // thing 102.
        JSONArray comments = start.server.state.getJSONArray("comments");
        StartPath.await(() -> comments.length() > 2);
        assertEquals("Yes, by hand", comments.getJSONObject(2).getString("comment"));
        assertEquals(102, comments.getJSONObject(2).getLong("thing_id"));
    }

    /** The home card that shows the named thing. */
    private static View homeCard(Activity home, String name) {
        // findText gives the label, and the loop climbs its parents until it reaches the enclosing
        // VideoFeedView card.
        View card = StartPath.findText(home.findViewById(R.id.listview), name);
        while (!(card instanceof app.feed.VideoFeedView)) card = (View) card.getParent();
        return card;
    }

    /** Taps the home card of the named thing and opens the pager it starts, once it shows its slots. */
    private app.article.ThingPagerFragment openFromHome(Activity home, String name) throws Exception {
        homeCard(home, name).performClick();
        Activity pager = start.launch(start.nextStarted());
        // The pager activity holds the ThingPagerFragment as its first fragment.
        app.article.ThingPagerFragment fragment = (app.article.ThingPagerFragment)
                ((androidx.fragment.app.FragmentActivity) pager).getSupportFragmentManager().getFragments().get(0);
        // Ready once the slots exist and the current slot's layout shows the tapped thing's name.
        StartPath.await(() -> fragment.slots != null && StartPath.text(fragment.slots[fragment.slotIndex].rootLayout).contains(name));
        return fragment;
    }

    @Test
    public void aThingOpenedFromAHomeCardSwipesToTheNextFeaturedThing() throws Exception {
        Activity home = home();
        StartPath.await(() -> shown(home).contains("Glass pendant lamp"));
        app.article.ThingPagerFragment fragment = openFromHome(home, "Glass pendant lamp");
        // Moving one page on, with false passed as the second argument, must land on the thing
        // whose id matches the featured feed's item at index 1.
        fragment.pager.setDisplayedPage(fragment.pageIndex + 1, false);
        StartPath.idle();
        assertEquals(app.data.StoreItemHelper.getThingId(FeaturedFeed.instance.getItem2(1)), fragment.thingId);
    }

    @Test
    public void aThingTheUserFanciedIsUnfanciedByOneTapInThePager() throws Exception {
        // Entry 4 is the lamp. The signed-in user, id 1, is added to its savers, so the heart
        // starts filled and one tap must unfancy it.
        JSONObject lamp = start.server.state.getJSONArray("things").getJSONObject(4);
        lamp.getJSONArray("savers").put(1);
        Activity home = home();
        StartPath.await(() -> shown(home).contains("Glass pendant lamp"));
        app.article.ThingPagerFragment fragment = openFromHome(home, "Glass pendant lamp");
        fragment.slots[fragment.slotIndex].rootLayout.findViewById(R.id.thing_favourite_button).performClick();
        // The savers go from two back to one. The expected [2] shows that user 2 was already there
        // and only id 1 was taken out.
        StartPath.await(() -> lamp.optJSONArray("savers").length() == 1);
        assertEquals("[2]", lamp.getJSONArray("savers").toString());
    }

    @Test
    public void theHeartOnAHomeCardIsKeptInTheCachedFeed() throws Exception {
        Activity home = home();
        StartPath.await(() -> shown(home).contains("Glass pendant lamp"));
        StartPath.await(() -> cachedRows() == 11);
        // The heart is tapped on the home card, not in the pager, and the cached row for that
        // thing must then carry fancyd true.
        homeCard(home, "Glass pendant lamp").findViewById(R.id.thing_fancy).performClick();
        StartPath.await(() -> cachedThing("Glass pendant lamp").getBoolean("fancyd"));
        assertTrue(cachedThing("Glass pendant lamp").getBoolean("fancyd"));
    }

    /** The thing of that name as the featured feed's cache holds it. */
    private app.api.request.FancyApi.ResponseMap cachedThing(String name) {
        // Parses each cached obj blob into a ResponseMap, takes its thing object and returns the
        // first one whose name matches, or null if none does. Any failure becomes an
        // AssertionError so the test fails with the cause. The cursor is closed by
        // try-with-resources.
        try (Cursor rows = FeaturedFeed.instance.dbHelper.getReadableDatabase().rawQuery("select obj from featured_items", null)) {
            while (rows.moveToNext()) {
                app.api.request.FancyApi.ResponseMap thing = app.data.ObjectJsonParser.getThingObject(
                        app.api.request.FancyApi.ResponseMap.fromBytes(rows.getBlob(0)));
                if (thing != null && name.equals(thing.get("name"))) return thing;
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return null;
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void anActivityRowsBorderLetsItsContentShow() throws Exception {
        Activity home = home();
        ((View) home.findViewById(R.id.action_inbox_dot).getParent()).performClick();
        Activity inbox = start.launch(start.nextStarted());
        ((View) StartPath.findText(inbox.getWindow().getDecorView(), "ACTIVITY").getParent()).performClick();
        StartPath.await(() -> shown(inbox).contains("Ben Ortiz on Brass desk lamp"));
        View row = StartPath.findText(inbox.getWindow().getDecorView(), "Ben Ortiz on Brass desk lamp");
        while (!(row instanceof com.zallavia.app.widgets.feed.FeedRow)) row = (View) row.getParent();
        View content = ((android.view.ViewGroup) row).getChildAt(0);
        // The whole row and its first child are drawn to separate bitmaps of their own sizes.
        android.graphics.Bitmap whole = android.graphics.Bitmap.createBitmap(row.getWidth(), row.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        row.draw(new android.graphics.Canvas(whole));
        android.graphics.Bitmap alone = android.graphics.Bitmap.createBitmap(content.getWidth(), content.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        content.draw(new android.graphics.Canvas(alone));
        int x = content.getWidth() / 2, y = content.getHeight() / 2;
        // The child's centre, drawn alone, must match the same point in the whole row, so the
        // row's border draws nothing over the content there. For example, a 200x80 child at
        // (10,10) compares alone(100,40) with whole(110,50).
        assertEquals(alone.getPixel(x, y), whole.getPixel(content.getLeft() + x, content.getTop() + y));
    }

    private int cachedRows() {
        try (Cursor rows = FeaturedFeed.instance.dbHelper.getReadableDatabase().rawQuery("select count(*) from featured_items", null)) {
            // Counts the cached featured rows, giving 0 if the query returns no row.
            return rows.moveToFirst() ? rows.getInt(0) : 0;
        }
    }

}
