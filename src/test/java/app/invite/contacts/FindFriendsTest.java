/*
 * Opens the find-friends screen in the wrapper activity, checks which suggested users are listed,
 * follows one with its row's button and opens that user's profile. The follow is checked in the
 * server's JSON state, not on screen, by scanning the first user's following list for the followed
 * id.
 */
package app.invite.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.zallavia.app.R;
import com.zallavia.app.common.FancyWrapperActivity;
import com.zallavia.app.start.StartPath;

import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Find friends: the suggested people, following one of them, opening one's profile. */
@RunWith(RobolectricTestRunner.class)
public class FindFriendsTest {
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

    /**
     * Passes the condition to StartPath.await so the test can wait for screens and server updates
     * that arrive asynchronously.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        com.zallavia.app.start.StartPath.await(condition);
    }

    /**
     * Reads the live server state on each call, so the result changes once the follow request has
     * been handled.
     */
    private boolean annFollows(long userId) {
        JSONArray following = start.server.state.optJSONArray("users").optJSONObject(0).optJSONArray("following");
        for (int i = 0; i < following.length(); i++) {
            if (following.optLong(i) == userId) return true;
        }
        return false;
    }

    @Test
    public void suggestedPeopleShowAndOneIsFollowedAndOpened() throws Exception {
        View root = start.launch(FancyWrapperActivity.newIntent(start.app, FindFriendsFragment.class)).getWindow().getDecorView();
        ViewGroup users = root.findViewById(R.id.find_simliar_user_container);
        await(() -> StartPath.text(users).contains("Cara Novak"));
        assertTrue(StartPath.text(users).contains("Ben Ortiz"));
        // The signed-in user is not suggested to themself; on failure the message shows the whole
        // list text.
        assertFalse(StartPath.text(users), StartPath.text(users).contains("Ann Reed"));

        // Rows are matched by text starting with the name and a newline, so a row that merely
        // contains the name elsewhere does not match.
        View cara = null;
        for (int i = 0; i < users.getChildCount(); i++) {
            if (StartPath.text(users.getChildAt(i)).startsWith("Cara Novak\n")) cara = users.getChildAt(i);
        }
        cara.findViewById(R.id.user_button).performClick();
        // Waits for the server to record user 4 as followed; 4 is also the id the profile intent
        // must carry below.
        await(() -> annFollows(4));
        assertTrue(annFollows(4));

        cara.performClick();
        Intent profile = start.nextStarted();
        // The default of 0 makes a missing extra fail the assertion instead of passing by chance.
        assertEquals(4, profile.getIntExtra("user_id", 0));
    }
}
