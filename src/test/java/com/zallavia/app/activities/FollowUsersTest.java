/*
 * Opens the followers list of user 3, "Lumen Lamps", and checks which names it shows. It then
 * long-presses a row and checks that the row's user is added to the signed-in user's following
 * list in the server state. setUp builds and signs in a fresh StartPath before each test, and
 * tearDown stops it.
 */
package com.zallavia.app.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zallavia.app.common.User;
import com.zallavia.app.start.StartPath;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A user's followers list, and a follow from it. */
@RunWith(RobolectricTestRunner.class)
public class FollowUsersTest {
    /**
     * Built anew for each test. It gives the app context, the launcher, and the server with its
     * JSON state.
     */
    private StartPath start;

    @Before
    public void setUp() throws Exception {
        start = new StartPath();
        start.signIn();
    }

    @After
    public void tearDown() {
        if (start != null) {
            // JUnit makes a new instance for each test, so start is null only when the StartPath
            // constructor threw.
            start.stop();
        }
    }

    @Test
    public void theFollowersListShowsTheUsersAndFollowsOne() throws Exception {
        Intent intent = new Intent(start.app, FollowUsersActivity.class)
                .putExtra("type", "followers").putExtra("user", new User(3, "Lumen Lamps"));
        Activity activity = start.launch(intent);
        // The content view holds one layout, and its first child is the list. These casts throw if
        // that view shape changes.
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ListView users = (ListView) layout.getChildAt(0);
        // The list must hold exactly two users before its rows are read.
        StartPath.await(() -> users.getCount() == 2);
        // A ListView creates row views only once it has a size, so it is laid out at 480 by 1600
        // pixels before its text or children are read.
        users.layout(0, 0, 480, 1600);
        StartPath.idle();
        String text = StartPath.text(users);
        assertTrue(text, text.contains("Ann Reed") && text.contains("Cara Novak"));
        assertFalse(text, text.contains("Ben Ortiz"));

        // the signed-in user (the seed's first) follows Cara, the second row
        JSONArray following = start.server.state.getJSONArray("users").getJSONObject(0).getJSONArray("following");
        // The array is read from the server state before the press. Having no "4" in it yet means
        // the later check can pass only because of the press.
        assertFalse(following.toString(), following.toString().contains("4"));
        // Calls the list's long-click listener directly for position 1 with id 1, which is Cara's
        // row.
        users.getOnItemLongClickListener().onItemLongClick(users, users.getChildAt(1), 1, 1);
        // Polls the same array object that was read above. It therefore sees the follow only if
        // the server adds to that array in place.
        StartPath.await(() -> following.toString().contains("4"));
        assertTrue(following.toString(), following.toString().contains("4"));
    }
}
