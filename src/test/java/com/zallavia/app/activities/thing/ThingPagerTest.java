package com.zallavia.app.activities.thing;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import app.api.request.FancyApi.ResponseMap;
import app.parser.ActivityParser;

import com.zallavia.app.start.StartPath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The thing pager as a feed opens it: the thing's name and price from the server. */
@RunWith(RobolectricTestRunner.class)
public class ThingPagerTest {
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

    private Activity open(long thingId) throws Exception {
        ResponseMap item = new ResponseMap();
        item.put("thing_id", thingId);
        Intent intent = ActivityParser.newThingIntent(start.app, item, -1, null);
        Activity activity = Robolectric.buildActivity(ThingPagerActivity.class, intent).setup().get();
        StartPath.await(() -> StartPath.text(activity.getWindow().getDecorView()).contains("89"));
        return activity;
    }

    @Test
    public void showsTheThingsNameAndPrice() throws Exception {
        Activity pager = open(101);
        String shown = StartPath.text(pager.getWindow().getDecorView());
        System.out.println(shown);
        assertTrue(shown, shown.contains("Brass desk lamp"));
        assertTrue(shown, shown.contains("89"));
    }
}
