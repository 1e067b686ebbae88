/*
 * Opens the tour screen directly, as a sign-up would, against the in-memory API server, signed in
 * as the seed's first user. It checks the screen through its views and through the server's state.
 * Each test gets a new StartPath in setUp, which means reset process caches and a new server with
 * its own state. Waits go through StartPath.await, which stops silently after about twenty
 * seconds, so the assertion after a wait is what fails when it runs out.
 */
package com.zallavia.app.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallavia.app.R;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The tour after sign-up: its steps in turn, then it ends and hands back to the entrance. */
@RunWith(RobolectricTestRunner.class)
public class TourTest {
    private StartPath start;

    @Before
    public void setUp() throws Exception {
        // StartPath must exist before signIn, because signIn writes through its application's
        // preferences, and the constructor has already pointed the API host at this test's server.
        start = new StartPath();
        start.signIn();
    }

    @After
    public void tearDown() {
        // This is null when the StartPath constructor threw, in which case no server was started.
        if (start != null) {
            start.stop();
        }
    }

    private Activity tour() throws Exception {
        // The activity is named by class with from_signup set. launch sets it up and idles the
        // main looper once.
        Intent intent = new Intent().setClassName(start.app, "com.zallavia.app.activities.entrance.FancyTourActivity")
                .putExtra("from_signup", true);
        return start.launch(intent);
    }

    /** The suggested stores' list once its rows are in. */
    private static RecyclerView stores(Activity tour) throws InterruptedException {
        // This first checks that the view exists, because the step holding the list may not be
        // inflated yet. It then waits for at least one row, which means the suggestions have been
        // bound.
        StartPath.await(() -> tour.findViewById(R.id.suggested_stores_recycler_view) != null
                && ((RecyclerView) tour.findViewById(R.id.suggested_stores_recycler_view)).getChildCount() > 0);
        return tour.findViewById(R.id.suggested_stores_recycler_view);
    }

    private static String title(Activity tour) {
        return ((TextView) tour.findViewById(R.id.tour_title)).getText().toString();
    }

    @Test
    public void theSuggestionsLoadedBeforeTheirStepShowAndShowAgainUnderTheirHeadingAfterBack() throws Exception {
        Activity tour = tour();
        Thread.sleep(1000); // the recommended answer comes in before the first step shows
        StartPath.idle();
        assertTrue(StartPath.text(stores(tour)).contains("Ben Ortiz"));
        assertEquals("Suggested stores", title(tour));
        tour.findViewById(R.id.tour_button).performClick();
        StartPath.await(() -> title(tour).equals("Facebook friends"));
        // This moves the looper clock 400 ms ahead so that tasks posted by the step change run
        // before back is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        tour.onBackPressed();
        StartPath.await(() -> title(tour).equals("Suggested stores"));
        assertTrue(StartPath.text(stores(tour)).contains("Ben Ortiz"));
    }

    @Test
    public void unfollowAllThenOneFollowedRowReachTheServerOnNext() throws Exception {
        Activity tour = tour();
        RecyclerView list = stores(tour);
        assertTrue(StartPath.shown(tour.findViewById(R.id.tour_following)));
        tour.findViewById(R.id.tour_following).performClick();
        assertTrue(StartPath.shown(tour.findViewById(R.id.tour_follow_all)));
        View ben = (View) StartPath.findText(list, "Ben Ortiz").getParent();
        while (ben.findViewById(R.id.welcome_store_action_follow) == null) ben = (View) ben.getParent();
        ben.findViewById(R.id.welcome_store_action_follow).performClick();
        tour.findViewById(R.id.tour_button).performClick();
        // This is the first user's live array in the server's state. The follow and unfollow paths
        // change this array in place, so reading it again sees their writes.
        JSONArray following = start.server.state.getJSONArray("users").getJSONObject(0).getJSONArray("following");
        StartPath.await(() -> following.toString().equals("[2]"));
        assertEquals("[2]", following.toString());
    }

    @Test
    public void theTourFromSignUpShowsItsStepsAndFinishes() throws Exception {
        Activity tour = tour();
        TextView button = tour.findViewById(R.id.tour_button);
        StartPath.await(() -> StartPath.shown(button) && button.hasOnClickListeners());
        // Ten clicks is the upper bound on the steps. After each click the loop waits until the
        // screen finishes or the button has a listener again, then runs 400 ms of looper time.
        for (int step = 0; step < 10 && !tour.isFinishing(); step++) {
            button.performClick();
            StartPath.await(() -> tour.isFinishing() || button.hasOnClickListeners());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        }
        assertTrue(tour.isFinishing());
        // 0 equals Activity.RESULT_CANCELED.
        assertEquals(0, shadowOf(tour).getResultCode());
    }
}
