/*
 * Checks the comments screen for thing 101 against the signed-in test server: opening it lists the
 * server's seeded comments, posting through the comment bar adds one to the server's state, and a
 * blank comment is never posted. Each test gets a new StartPath in setUp, and tearDown stops it.
 */
package com.zallavia.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import app.api.request.FancyApi.ResponseMap;

import com.zallavia.app.R;
import com.zallavia.app.start.StartPath;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A thing's comments: the comments screen lists them, its comment box posts a new one. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {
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
     * Builds the minimal thing the screen needs: an id, which ties comments to the thing, and a
     * name.
     */
    private static ResponseMap thing101() {
        ResponseMap thing = new ResponseMap();
        thing.put("thing_id", 101L);
        thing.put("name", "Brass desk lamp");
        return thing;
    }

    private Activity comments() throws Exception {
        // The thing reaches the activity as the byte form of the map, under the "thing" extra.
        Intent intent = new Intent(start.app, CommentsActivity.class).putExtra("thing", thing101().toBytes());
        Activity activity = Robolectric.buildActivity(CommentsActivity.class, intent).setup().get();
        // Waits until a word from the seeded comment is on screen, so callers start with the list
        // already loaded.
        StartPath.await(() -> StartPath.text(activity.getWindow().getDecorView()).contains("warm"));
        return activity;
    }

    @Test
    public void listsTheThingsCommentsAndAddsOne() throws Exception {
        Activity activity = comments();
        String shown = StartPath.text(activity.getWindow().getDecorView());
        // Passing the screen text as the message puts what was actually shown into any failure.
        assertTrue(shown, shown.contains("ben") && shown.contains("Lovely warm light."));
        ((EditText) activity.findViewById(R.id.thing_commentbar_edittext)).setText("Thanks @ben & co");
        activity.findViewById(R.id.thing_commentbar_button).performClick();
        // Waiting on this array's length only works if the server appends to this same array
        // object rather than replacing it.
        JSONArray all = start.server.state.getJSONArray("comments");
        // The server starts with two comments, so a length of three means the new one has arrived
        // and is the last element.
        StartPath.await(() -> all.length() > 2);
        // The stored text carries the @ mention as a link and the ampersand escaped as &amp;.
        assertEquals("Thanks <a href=\"/ben\">@ben</a> &amp; co", all.getJSONObject(all.length() - 1).getString("comment"));
        // The int 101 widens to long here, matching getLong.
        assertEquals(101, all.getJSONObject(all.length() - 1).getLong("thing_id"));
        // the screen lists it with its markup rendered
        StartPath.await(() -> StartPath.text(activity.getWindow().getDecorView()).contains("Thanks @ben & co"));
        assertTrue(StartPath.text(activity.getWindow().getDecorView()).contains("Thanks @ben & co"));
    }

    @Test
    public void anEmptyCommentIsNotSent() throws Exception {
        Activity activity = comments();
        ((EditText) activity.findViewById(R.id.thing_commentbar_edittext)).setText("   ");
        View send = activity.findViewById(R.id.thing_commentbar_button);
        assertFalse(send.isEnabled());
        send.performClick();
        // Waiting on a condition that never holds gives any request from the click time to reach
        // the server before the count is checked.
        StartPath.await(() -> false);
        // Still two means the seeded comments only, with nothing added.
        assertEquals(2, start.server.state.getJSONArray("comments").length());
    }
}
