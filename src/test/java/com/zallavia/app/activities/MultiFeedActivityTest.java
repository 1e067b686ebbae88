/*
 * Opens the multi-feed screen with a title and a search feed for "lamp" passed in its extras. It
 * then scrolls the list and gathers the card titles seen along the way, expecting lamps but never
 * a seeded item that does not match.
 */
package com.zallavia.app.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import app.feed2.FeedLoader;

import com.zallavia.app.R;
import com.zallavia.app.start.StartPath;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The multi-feed screen: a titled feed set up by its intent's extras. */
@RunWith(RobolectricTestRunner.class)
public class MultiFeedActivityTest {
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

    @Test
    public void showsTheFeedItsExtrasName() throws Exception {
        // feedtype carries the search type's code, and feedparam carries the query.
        Intent intent = new Intent(start.app, MultiFeedActivity.class).putExtra("title", "Lamps")
                .putExtra("feedtype", FeedLoader.FeedType.SEARCH.code).putExtra("feedparam", "lamp");
        Activity screen = start.launch(intent);
        View root = screen.getWindow().getDecorView();
        StartPath.await(() -> StartPath.cardTitles(root).contains("Glass pendant lamp"));
        // The title extra is shown on the screen.
        assertTrue(StartPath.text(root).contains("Lamps"));
        StringBuilder seen = new StringBuilder();
        ListView list = screen.findViewById(R.id.listview);
        // Scrolls ten times by half a list height, idling the main looper for 100 ms after each
        // step. Titles are gathered at every step, because rows leave the screen as it scrolls.
        for (int i = 0; i < 10; i++) {
            seen.append(StartPath.cardTitles(root));
            list.scrollListBy(list.getHeight() / 2);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(seen.toString().contains("Paper floor lamp"));
        assertTrue(seen.toString().contains("Brass desk lamp"));
        // "Wool throw" does not match "lamp" and must not show at any step.
        assertFalse(seen.toString().contains("Wool throw"));
    }

}
