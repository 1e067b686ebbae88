/*
 * Opens user profiles through ActivityParser.newUserIntent on a signed-in StartPath and checks
 * header counts, following and unfollowing, the followers and following lists, the tabs and the
 * header actions against the server state. openProfile returns a profile's root view once its
 * header shows. annFollows reads the following array of the first user in the server state, so the
 * follow tests check both the screen and what the server recorded. Screens started from a profile
 * are taken with start.nextStarted and launched with start.launch. The last test lays out plain
 * views by hand to check ViewUtils.getTopRelativeTo without any profile.
 */
package app.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.parser.ActivityParser;

import com.zallavia.app.R;
import com.zallavia.app.start.StartPath;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The profile's jobs: open a profile and see its counts, follow and unfollow, its followers. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private StartPath start;

    @Before
    public void setUp() throws Exception {
        start = new StartPath();
        start.signIn();
    }

    @After
    public void tearDown() {
        if (start != null) {
            start.stop();
        }
    }

    private View openProfile(int userId, String name) throws Exception {
        Activity profile = start.launch(ActivityParser.newUserIntent(start.app, userId, name));
        View root = profile.getWindow().getDecorView();
        // The header is filled only once the user has loaded, so its being shown marks the profile
        // as ready.
        StartPath.await(() -> StartPath.shown(root.findViewById(R.id.profile_top_attachable)));
        return root;
    }

    private static String text(View root, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if the
        // root has no view with that id.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private boolean annFollows(long userId) throws Exception {
        // The follows read here are those of the first user in the server state, and ids are
        // compared as longs.
        JSONArray following = start.server.state.getJSONArray("users").getJSONObject(0).getJSONArray("following");
        for (int i = 0; i < following.length(); i++) {
            if (following.getLong(i) == userId) return true;
        }
        return false;
    }

    /** As StartPath.await, with the main looper's clock moving on (the feeds retry after a delay). */
    static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        com.zallavia.app.start.StartPath.await(condition);
    }

    @Test
    public void followingAUserRaisesItsFollowerCountAndUnfollowingUndoesIt() throws Exception {
        View root = openProfile(4, "Cara Novak");
        assertEquals("Cara Novak", text(root, R.id.profile_fullname));
        // Before any follow, the opened user has no followers and follows one account.
        assertEquals("0", text(root, R.id.text_num_followers));
        assertEquals("1", text(root, R.id.text_num_following));

        root.findViewById(R.id.profile_action_follow).performClick();
        // The follow is sent asynchronously, so the server state is polled until it lists user 4;
        // a JSON error counts as not yet.
        StartPath.await(() -> { try { return annFollows(4); } catch (Exception e) { return false; } });
        assertTrue(annFollows(4));
        // On the same screen, the follow button gives way to the following button.
        assertTrue(StartPath.shown(root.findViewById(R.id.profile_action_following)));

        // Opening the profile again reads fresh counts from the server: one follower, with the
        // label in the singular.
        View again = openProfile(4, "Cara Novak");
        assertEquals("1", text(again, R.id.text_num_followers));
        assertEquals("Follower", text(again, R.id.label_num_followers));
        assertTrue(StartPath.shown(again.findViewById(R.id.profile_action_following)));

        // Tapping the following button unfollows the user, and the follow button comes back.
        again.findViewById(R.id.profile_action_following).performClick();
        StartPath.await(() -> { try { return !annFollows(4); } catch (Exception e) { return false; } });
        assertFalse(annFollows(4));
        assertTrue(StartPath.shown(again.findViewById(R.id.profile_action_follow)));
    }

    @Test
    public void theFollowersPanelListsWhoFollowsAndFollowingWhomTheyFollow() throws Exception {
        View root = openProfile(3, "Lumen Lamps");
        // User 3 starts with two followers, and the list opened next must show both of them.
        assertEquals("2", text(root, R.id.text_num_followers));
        root.findViewById(R.id.panel_followers).performClick();
        // The panel starts a new screen; its intent is taken and launched so that its list can
        // load.
        Intent followers = start.nextStarted();
        View list = start.launch(followers).getWindow().getDecorView();
        // The wait ends when one follower is shown, and both names are then asserted.
        await(() -> StartPath.text(list).contains("Cara Novak"));
        assertTrue(StartPath.text(list).contains("Ann Reed"));
        assertTrue(StartPath.text(list).contains("Cara Novak"));

        View ann = openProfile(1, "Ann Reed");
        ann.findViewById(R.id.panel_following).performClick();
        // User 1's following panel lists the accounts that user follows.
        View following = start.launch(start.nextStarted()).getWindow().getDecorView();
        await(() -> StartPath.text(following).contains("Lumen Lamps"));
        assertTrue(StartPath.text(following).contains("Ben Ortiz"));
    }

    @Test
    public void theOwnProfileOffersTheInvitersCreditFromTheServersTexts() throws Exception {
        // The start screen, and the screen it starts, are launched before the application's
        // content strings are awaited, because the earn button's label is built from those texts.
        start.launch(start.launcher(null));
        start.nextStarted();
        com.zallavia.app.common.FancyApplication application = (com.zallavia.app.common.FancyApplication) start.app;
        await(() -> application.contentStrings != null);
        View root = openProfile(1, "Ann Reed");
        // The earn action appears only once those texts are in, and its label shows the credit as
        // "Earn $5.00".
        await(() -> StartPath.shown(root.findViewById(R.id.profile_action_earn)));
        assertEquals("Earn $5.00", text(root, R.id.profile_action_earn_text));
        root.findViewById(R.id.profile_action_earn).performClick();
        // The earn action opens the wrapper, naming the invite fragment in its fragment_class
        // extra.
        assertEquals(app.invite.contacts.InviteFriendsFragment.class, start.nextStarted().getSerializableExtra("fragment_class"));
    }

    @Test
    public void aSellersStoreButtonOpensItsStorePage() throws Exception {
        View root = openProfile(3, "Lumen Lamps");
        assertTrue(StartPath.shown(root.findViewById(R.id.profile_action_store)));
        root.findViewById(R.id.profile_action_store).performClick();
        Intent store = start.nextStarted();
        // The store action's intent names ProductFeedFragment together with the store's path,
        // whose first segment is "lumen".
        assertEquals(app.home.ProductFeedFragment.class, store.getSerializableExtra("fragment_class"));
        assertEquals("lumen", store.getStringArrayExtra("product_feed_path")[0]);
    }

    @Test
    public void theTabsShowTheLikedThingsAndTheLists() throws Exception {
        View root = openProfile(1, "Ann Reed");
        // The liked tab shows first; cardTitles ends each title with a newline, so startsWith
        // checks the first card exactly.
        await(() -> StartPath.cardTitles(root).contains("Wool throw"));
        assertTrue(StartPath.cardTitles(root), StartPath.cardTitles(root).startsWith("Wool throw\n"));
        // The liked tab's counter shows the two liked things.
        assertEquals("2", text(root, R.id.fancyd_tab_count));

        // Switching tabs loads the user's lists.
        root.findViewById(R.id.lists_tab_text).performClick();
        await(() -> StartPath.text(root).contains("Reading corner"));
        assertTrue(StartPath.text(root).contains("Reading corner"));
    }

    @Test
    public void theHelpEntryOpensTheHelpPage() throws Exception {
        Activity profile = start.launch(ActivityParser.newUserIntent(start.app, 1, "Ann Reed"));
        StartPath.await(() -> StartPath.shown(profile.findViewById(R.id.profile_top_attachable)));
        // The help item opens a view intent whose data path is /help.
        assertTrue(org.robolectric.Shadows.shadowOf(profile).clickMenuItem(R.id.menu_item_help));
        Intent opened = start.nextStarted();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("/help", opened.getData().getPath());
    }

    @Test
    public void theHeaderCountsStandApartFromTheirLabels() throws Exception {
        View root = openProfile(3, "Lumen Lamps");
        // Each label must start to the right of its count, and the following panel to the right of
        // the followers panel, so that nothing overlaps.
        assertTrue(root.findViewById(R.id.label_num_followers).getLeft() > root.findViewById(R.id.text_num_followers).getRight());
        assertTrue(root.findViewById(R.id.panel_following).getLeft() > root.findViewById(R.id.panel_followers).getRight());
    }

    @Test
    public void aTitleUnderAHiddenScrolledPanelHasNoPlaceOnThePage() throws Exception {
        android.widget.FrameLayout page = new android.widget.FrameLayout(start.app);
        android.widget.ScrollView panel = new android.widget.ScrollView(start.app);
        android.widget.LinearLayout content = new android.widget.LinearLayout(start.app);
        TextView title = new TextView(start.app);
        // A title 1000 pixels tall sits inside a scroll panel 200 pixels tall, which is scrolled
        // down by 50 before being hidden.
        content.addView(title, 100, 1000);
        panel.addView(content);
        page.addView(panel, 100, 200);
        page.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 100, 200);
        panel.scrollTo(0, 50);
        // The panel is hidden only after layout and scrolling, so the title keeps its laid-out
        // positions but now has an ancestor that is gone.
        panel.setVisibility(View.GONE);
        // the walk's mark for "not on the page", as the profile's title effect reads it
        assertEquals(-99999, app.ui.util.ViewUtils.getTopRelativeTo(page, title));
    }
}
