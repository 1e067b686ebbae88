/*
 * Browses the store list, a store's detail, same-day delivery and the deal list against the test
 * server. A find helper returns the first view of a type in a depth-first walk. shownList launches
 * a list screen, waits for its ListView and lays it out so rows exist, and shownText returns that
 * list's text. Row clicks are followed through the next started intent, whose screen and extras
 * are checked against seeded ids. One test stops the server to see the store list close on error.
 */
package com.zallavia.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zallavia.app.start.StartPath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Browsing the shop: the stores, a store with its tabs, the deals. */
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

    /**
     * Returns the first view of the given type in pre-order, the view itself before its children,
     * or null when there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Opens a list screen and waits for its list. */
    private Activity shownList(Class<? extends Activity> screen) throws Exception {
        Activity activity = start.launch(new Intent(start.app, screen));
        StartPath.await(() -> find(activity.getWindow().getDecorView(), ListView.class) != null);
        // Gives the list a size so that it creates its row views before they are read.
        find(activity.getWindow().getDecorView(), ListView.class).layout(0, 0, 480, 1600);
        StartPath.idle();
        return activity;
    }

    private String shownText(Class<? extends Activity> screen) throws Exception {
        // Returns only the list's text, not the whole window's.
        return StartPath.text(find(shownList(screen).getWindow().getDecorView(), ListView.class));
    }

    @Test
    public void theStoreListShowsTheSeedsStore() throws Exception {
        String text = shownText(StoreListActivity.class);
        assertTrue(text, text.contains("Lumen Lamps\nLight for every room"));
    }

    @Test
    public void aStoreFromTheListShowsItsThingsAndCanBeUnfollowed() throws Exception {
        ListView stores = find(shownList(StoreListActivity.class).getWindow().getDecorView(), ListView.class);
        // Taps the first store row.
        stores.performItemClick(stores.getChildAt(0), 0, 0);
        Intent opened = start.nextStarted();
        assertEquals(StoreDetailActivity.class.getName(), StartPath.screen(opened));
        View root = start.launch(opened).getWindow().getDecorView();
        // Waits for both the things and the follow label, since either may arrive first.
        StartPath.await(() -> StartPath.text(root).contains("Paper floor lamp") && StartPath.text(root).contains("Lumen Lamps\nFollowing\n"));
        assertTrue(StartPath.text(root), StartPath.text(root).contains("Lumen Lamps\nFollowing\n"));
        assertTrue(StartPath.text(root).contains("Brass desk lamp"));
        ListView things = find(root, ListView.class);
        things.layout(0, 0, 480, 1600);
        StartPath.idle();
        // Reads the first row's name, trimmed of the newline that StartPath.text appends.
        String name = StartPath.text(things.getChildAt(0)).trim();
        things.performItemClick(things.getChildAt(0), 0, 0);
        Intent thing = start.nextStarted();
        assertEquals("com.zallavia.app.activities.thing.ThingPagerActivity", StartPath.screen(thing));
        org.json.JSONArray seed = start.server.state.getJSONArray("things");
        // The thing id in the intent must match the seeded thing with that name. If no name
        // matches, this loop checks nothing, so the check after it at least requires a positive
        // id.
        for (int i = 0; i < seed.length(); i++) {
            if (name.equals(seed.getJSONObject(i).getString("name"))) assertEquals(seed.getJSONObject(i).getLong("id"), thing.getLongExtra("thing_id", 0));
        }
        assertTrue(thing.getLongExtra("thing_id", 0) > 0);
        // The first Button in the tree is the follow toggle. Tapping it unfollows the store, and
        // the label goes back to "Follow".
        find(root, android.widget.Button.class).performClick();
        StartPath.await(() -> StartPath.text(root).contains("Lumen Lamps\nFollow\n"));
        assertTrue(StartPath.text(root), StartPath.text(root).contains("Lumen Lamps\nFollow\n"));
    }

    @Test
    public void sameDayDeliveryShowsItsThings() throws Exception {
        View root = start.launch(new Intent(start.app, SameDayDeliveryActivity.class)).getWindow().getDecorView();
        StartPath.await(() -> StartPath.cardTitles(root).contains("Glass pendant lamp"));
        assertTrue(StartPath.cardTitles(root), StartPath.cardTitles(root).contains("Glass pendant lamp"));
    }

    @Test
    public void aThingOfAStoreOpensOnATap() throws Exception {
        ListView stores = find(shownList(StoreListActivity.class).getWindow().getDecorView(), ListView.class);
        stores.performItemClick(stores.getChildAt(0), 0, 0);
        View root = start.launch(start.nextStarted()).getWindow().getDecorView();
        // Waits until a view showing "Brass desk lamp" can be found.
        StartPath.await(() -> StartPath.findText(root, "Brass desk lamp") != null);
        View row = StartPath.findText(root, "Brass desk lamp");
        // The row's parent is the things list, and the row's position comes from
        // getPositionForView.
        ListView things = (ListView) row.getParent();
        things.performItemClick(row, things.getPositionForView(row), 0);
        Intent opened = start.nextStarted();
        assertEquals(com.zallavia.app.activities.thing.ThingPagerActivity.class.getName(), StartPath.screen(opened));
        // "Brass desk lamp" opens thing 101.
        assertEquals(101, opened.getLongExtra("thing_id", 0));
    }

    @Test
    public void theDealListShowsEachSaleInStockWithItsPrice() throws Exception {
        String text = shownText(DealListActivity.class);
        // A deal shows its price, then two spaces and the retail price in brackets. The floor lamp
        // row shows a single price.
        assertTrue(text, text.contains("Brass desk lamp\n$89.00  ($99.00)"));
        assertTrue(text, text.contains("Paper floor lamp\n$149.00"));
        // "Glass pendant lamp" must not be listed among the deals.
        assertTrue(text, !text.contains("Glass pendant lamp"));
    }

    @Test
    public void aDealRowOpensItsSale() throws Exception {
        ListView deals = find(shownList(DealListActivity.class).getWindow().getDecorView(), ListView.class);
        deals.performItemClick(deals.getChildAt(0), 0, 0);
        Intent opened = start.nextStarted();
        assertEquals(SaleDetailActivity.class.getName(), StartPath.screen(opened));
        assertEquals("Brass desk lamp", opened.getStringExtra("title"));
        // The sale id travels as an int extra, 501 for the first deal.
        assertEquals(501, opened.getIntExtra("sale_id", 0));
    }

    @Test
    public void storesThatCannotLoadShowTheErrorAndCloseTheList() throws Exception {
        // With the server stopped, the store request fails. The list must then finish and show a
        // toast.
        start.server.stop();
        Activity list = start.launch(new Intent(start.app, StoreListActivity.class));
        StartPath.await(list::isFinishing);
        assertTrue(list.isFinishing());
        assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);
    }
}
