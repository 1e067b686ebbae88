/*
 * Binds an activity item to the activity feed's card list row and follows its clicks. The test
 * opens MixedFeedFragment with table_type 2 and feedstyle 1, then builds an item by hand. It
 * checks that the fragment picks view type 2 for the item and binds the row through setItem,
 * outside any list. Clicking the title image must start the actor's profile. Clicking the panel
 * must open a screen listing the item's things in order.
 */
package app.activity.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.api.request.FancyApi.ResponseMap;
import app.ui.util.ImageViewLoader;

import com.zallavia.app.common.FancyWrapperActivity;
import com.zallavia.app.start.StartPath;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An activity feed's card list row, as the activity tab shows an activity on several things: its actor and its things open. */
@RunWith(RobolectricTestRunner.class)
public class ActivityCardsTest {
    private StartPath start;

    @Before
    public void setUp() throws Exception {
        start = new StartPath();
        start.signIn();
    }

    @After
    public void tearDown() {
        // Null when setUp threw before the assignment.
        if (start != null) start.stop();
    }

    @Test
    public void theRowOpensItsActorAndItsThings() throws Exception {
        Intent tab = FancyWrapperActivity.newIntent(start.app, MixedFeedFragment.class).putExtra("table_type", 2).putExtra("feedstyle", 1);
        FragmentActivity activity = (FragmentActivity) start.launch(tab);
        // The wrapper activity holds the feed as its first fragment.
        MixedFeedFragment feed = (MixedFeedFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // Actor user_id 2, two entries in objs, and two things in obj_list.
        ResponseMap item = ResponseMap.fromJson(new JSONObject("{\"type\": 1, \"user\": {\"user_id\": 2, \"username\": \"ben\", \"fullname\": \"Ben Ortiz\"},"
                + " \"target\": {\"id\": 2, \"fullname\": \"Ben Ortiz\"}, \"objs\": [{\"type\": 1, \"target\": {\"fullname\": \"Ann Reed\"}}, {\"type\": 1, \"target\": {\"fullname\": \"Cara Novak\"}}],"
                + " \"obj_list\": [{\"thing_id\": 101, \"name\": \"Brass desk lamp\"}, {\"thing_id\": 102, \"name\": \"Paper floor lamp\"}]}"));
        // The cast below relies on getFeedView(2) returning the view for this same type.
        assertEquals(2, feed.viewTypeFor(item));
        CardListActivityView row = (CardListActivityView) feed.getFeedView(2);
        row.setItem(feed, item, new ImageViewLoader());

        // The intent carries the actor's user_id and the profile fragment's class.
        row.titleImage.performClick();
        Intent actor = start.nextStarted();
        assertEquals(2, actor.getIntExtra("user_id", 0));
        assertEquals("app.feed.ProfileFragment", ((Class<?>) actor.getSerializableExtra("fragment_class")).getName());

        // The panel's intent is launched here to check the screen it opens.
        row.panel.performClick();
        Activity things = start.launch(start.nextStarted());
        View screen = things.getWindow().getDecorView();
        assertTrue(StartPath.text(screen), StartPath.text(screen).contains("Things by Ben Ortiz"));
        // Card titles are joined with newlines, in obj_list order.
        assertEquals("Brass desk lamp\nPaper floor lamp\n", StartPath.cardTitles(screen));
    }
}
