package com.zallavia.app.activities;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.zallavia.app.start.StartPath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Browsing the shop: the stores, the deals. */
@RunWith(RobolectricTestRunner.class)
public class StoresAndDealsTest {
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

    private static ListView find(android.view.View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = find(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private String shownList(Class<? extends Activity> screen) throws Exception {
        Activity activity = start.launch(new Intent(start.app, screen));
        StartPath.await(() -> find(activity.getWindow().getDecorView()) != null);
        ListView list = find(activity.getWindow().getDecorView());
        list.layout(0, 0, 480, 1600);
        StartPath.idle();
        return StartPath.text(list);
    }

    @Test
    public void theStoreListShowsTheSeedsStore() throws Exception {
        String text = shownList(StoreListActivity.class);
        assertTrue(text, text.contains("Lumen Lamps\nLight for every room"));
    }

    @Test
    public void theDealListShowsEachSaleInStockWithItsPrice() throws Exception {
        String text = shownList(DealListActivity.class);
        assertTrue(text, text.contains("Brass desk lamp\n$89.00  ($99.00)"));
        assertTrue(text, text.contains("Paper floor lamp\n$149.00"));
        assertTrue(text, !text.contains("Glass pendant lamp"));
    }
}
