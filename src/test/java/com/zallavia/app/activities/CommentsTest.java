package com.zallavia.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import app.api.request.FancyApi.ResponseMap;
import app.feed2.CommentBox;
import app.feed2.FeedLoader;

import com.zallavia.app.start.StartPath;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A thing's comments: the comments screen lists them; a comment box posts a new one. */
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

    private static ResponseMap thing101() {
        ResponseMap thing = new ResponseMap();
        thing.put("thing_id", 101L);
        thing.put("name", "Brass desk lamp");
        return thing;
    }

    private Activity comments() throws Exception {
        Intent intent = new Intent(start.app, CommentsActivity.class).putExtra("thing", thing101().toBytes());
        Activity activity = Robolectric.buildActivity(CommentsActivity.class, intent).setup().get();
        StartPath.await(() -> StartPath.text(activity.getWindow().getDecorView()).contains("warm"));
        return activity;
    }

    /** A comment box on the screen, as a feed row binds it to the thing. */
    private CommentBox box(Activity activity, EditText field, TextView send) {
        CommentBox box = new CommentBox() {};
        box.setActivity(activity);
        box.setThing(thing101());
        box.setAdapter(FeedLoader.getInstance(activity, FeedLoader.FeedType.SINGLE, 0, ""));
        box.setCommentFields(field, send);
        return box;
    }

    @Test
    public void listsTheThingsCommentsAndAddsOne() throws Exception {
        Activity activity = comments();
        String shown = StartPath.text(activity.getWindow().getDecorView());
        assertTrue(shown, shown.contains("ben") && shown.contains("Lovely warm light."));
        EditText field = new EditText(activity);
        TextView send = new TextView(activity);
        box(activity, field, send);
        field.setText("Bought one, love it");
        send.performClick();
        JSONArray all = start.server.state.getJSONArray("comments");
        StartPath.await(() -> all.length() > 2);
        assertEquals("Bought one, love it", all.getJSONObject(all.length() - 1).getString("comment"));
        assertEquals(101, all.getJSONObject(all.length() - 1).getLong("thing_id"));
    }

    @Test
    public void anEmptyCommentIsNotSent() throws Exception {
        Activity activity = comments();
        EditText field = new EditText(activity);
        TextView send = new TextView(activity);
        box(activity, field, send);
        field.setText("   ");
        assertFalse(send.isEnabled());
        send.performClick();
        StartPath.await(() -> false);
        assertEquals(2, start.server.state.getJSONArray("comments").length());
    }
}
