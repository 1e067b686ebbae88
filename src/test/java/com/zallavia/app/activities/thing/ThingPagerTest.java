/*
 * Robolectric tests open ThingPagerActivity with an intent from ActivityParser.newThingIntent and
 * drive it through its views, menus and dialogs. The checks go against the server's JSON state,
 * the clipboard and the shown text. open() builds the intent from a bare map holding only a thing
 * id, while the swipe test builds it from a loaded list feed so the pager can move to the next
 * item. The helpers savers(), holds() and imageOf() find a thing's savers, an id in a JSON array
 * and the carousel image that takes touches. The tests cover fancy, the long-tap menu, lists,
 * full-screen images, delete, buy and sending a thing to a user.
 */
package com.zallavia.app.activities.thing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import app.api.request.FancyApi.ResponseMap;
import app.parser.ActivityParser;

import com.zallavia.app.R;
import com.zallavia.app.start.StartPath;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The thing pager as a feed opens it: name and price, fancy, the long-tap menu, add to a list. */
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

    /**
     * The item map carries only thing_id, and the call passes -1 and a null feed. The wait passes
     * once the name appears anywhere in the window's text, which shows that the thing's data has
     * loaded.
     */
    private Activity open(long thingId, String name) throws Exception {
        ResponseMap item = new ResponseMap();
        item.put("thing_id", thingId);
        Intent intent = ActivityParser.newThingIntent(start.app, item, -1, null);
        Activity activity = Robolectric.buildActivity(ThingPagerActivity.class, intent).setup().get();
        StartPath.await(() -> StartPath.text(activity.getWindow().getDecorView()).contains(name));
        return activity;
    }

    /**
     * Returns null when no thing has the id; the delete test relies on this to show that the thing
     * left the server state.
     */
    private JSONArray savers(long thingId) throws Exception {
        JSONArray things = start.server.state.getJSONArray("things");
        for (int i = 0; i < things.length(); i++) {
            if (things.getJSONObject(i).getLong("id") == thingId) return things.getJSONObject(i).getJSONArray("savers");
        }
        return null;
    }

    /**
     * Compares whole longs, so unlike a text match, id 1 never matches 12.
     */
    private static boolean holds(JSONArray ids, long id) throws Exception {
        for (int i = 0; i < ids.length(); i++) if (ids.getLong(i) == id) return true;
        return false;
    }

    /** The first carousel image that takes touches. */
    private static View imageOf(View view) {
        // Depth-first search that returns the first FancyImageView with a touch listener, or null
        // if the tree has none.
        if (view instanceof com.zallavia.app.widgets.FancyImageView && shadowOf(view).getOnTouchListener() != null) return view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = imageOf(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void showsTheThingsNameAndPrice() throws Exception {
        Activity pager = open(101, "Brass desk lamp");
        String shown = StartPath.text(pager.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Brass desk lamp"));
        assertTrue(shown, shown.contains("$89.00"));
    }

    @Test
    public void fancyTwiceUndoesIt() throws Exception {
        Activity pager = open(102, "Paper floor lamp");
        View fancy = pager.findViewById(R.id.thing_favourite_button);
        // The test gets the single-thing feed through FeedLoader.getInstance with SINGLE, 0 and
        // "", and expects its first item's fancys count to follow each click: 1, then 2, then 1.
        app.feed2.FeedLoader shown = app.feed2.FeedLoader.getInstance(start.app, app.feed2.FeedLoader.FeedType.SINGLE, 0, "");
        assertEquals(1, shown.getItem2(0).getInt("fancys"));
        fancy.performClick();
        // savers() and holds() declare Exception, so the lambda turns a failure into false and the
        // wait keeps going.
        StartPath.await(() -> { try { return holds(savers(102), 1); } catch (Exception e) { return false; } });
        assertTrue(holds(savers(102), 1));
        assertEquals(2, shown.getItem2(0).getInt("fancys"));
        fancy.performClick();
        StartPath.await(() -> { try { return !holds(savers(102), 1); } catch (Exception e) { return false; } });
        assertTrue(!holds(savers(102), 1));
        assertEquals(1, shown.getItem2(0).getInt("fancys"));
    }

    @Test
    public void longTapCopiesTheThingsLink() throws Exception {
        Activity pager = open(101, "Brass desk lamp");
        View image = imageOf(pager.findViewById(R.id.carouselView));
        long now = android.os.SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent. Advancing the main looper by one second with no release lets
        // the long press fire, and the menu is expected to be a StyledDialog.
        shadowOf(image).getOnTouchListener().onTouch(image, android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        ListView menu = ((com.zallavia.app.widgets.styled.StyledDialog) ShadowDialog.getLatestDialog()).getListView();
        // Menu item 1 is expected to copy a link that contains the thing id 101.
        shadowOf(menu).performItemClick(1);
        ClipboardManager clipboard = (ClipboardManager) start.app.getSystemService(Context.CLIPBOARD_SERVICE);
        StartPath.await(() -> clipboard.hasPrimaryClip());
        assertTrue(String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText()).contains("101"));
    }

    @Test
    public void addsTheThingToANewList() throws Exception {
        Activity pager = open(102, "Paper floor lamp");
        pager.findViewById(R.id.thing_add_to_list).performClick();
        StartPath.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.list_item_button_create_new_list) != null);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.list_item_button_create_new_list).performClick();
        StartPath.idle();
        // After "create new list" is clicked, the input area is expected to sit below that button.
        assertTrue(dialog.findViewById(R.id.list_item_layer_create_new).getTop() >= dialog.findViewById(R.id.list_item_button_create_new_list).getBottom());
        ((EditText) dialog.findViewById(R.id.list_item_edittext_create_new)).setText("Lamps to buy");
        dialog.findViewById(R.id.dialog_button_right).performClick();
        JSONArray lists = start.server.state.getJSONArray("lists");
        // The wait treats a third list in the server state as the created one, and the last list
        // is read as the new list.
        StartPath.await(() -> lists.length() > 2);
        JSONObject made = lists.getJSONObject(lists.length() - 1);
        assertEquals("Lamps to buy", made.getString("name"));
        assertTrue(holds(made.getJSONArray("things"), 102));
    }

    @Test
    public void swipeShowsTheNextThingOfTheFeed() throws Exception {
        // the list's feed as its screen loaded it
        app.feed2.FeedLoader feed = app.feed2.FeedLoader.getInstance(start.app, app.feed2.FeedLoader.FeedType.USER_LIST, 3, "202");
        feed.refresh(null);
        StartPath.await(() -> !feed.isEmpty() && feed.getItem2(1) != null);
        // Passing position 0 and the feed itself lets the pager page through the feed instead of a
        // single thing.
        Intent intent = ActivityParser.newThingIntent(start.app, feed.getItem2(0), 0, feed);
        Activity pager = Robolectric.buildActivity(ThingPagerActivity.class, intent).setup().get();
        app.article.ThingPagerFragment fragment = (app.article.ThingPagerFragment)
                ((androidx.fragment.app.FragmentActivity) pager).getSupportFragmentManager().getFragments().get(0);
        StartPath.await(() -> fragment.slots != null);
        // Moves to the next page without animation. The fragment's thingId and the current slot's
        // text are then expected to match feed item 1.
        fragment.pager.setDisplayedPage(fragment.pageIndex + 1, false);
        StartPath.idle();
        assertEquals(app.data.StoreItemHelper.getThingId(feed.getItem2(1)), fragment.thingId);
        String shown = StartPath.text(fragment.slots[fragment.slotIndex].rootLayout);
        assertTrue(shown, shown.contains(app.data.StoreItemHelper.getName(feed.getItem2(1))));
    }

    @Test
    public void tapOnTheImageShowsItFullScreen() throws Exception {
        Activity pager = open(101, "Brass desk lamp");
        View image = imageOf(pager.findViewById(R.id.carouselView));
        long now = android.os.SystemClock.uptimeMillis();
        android.view.View.OnTouchListener touch = shadowOf(image).getOnTouchListener();
        // A down and an up 50 ms apart make a tap. Idling for a second lets any delayed tap
        // handling run before the dialog is checked.
        touch.onTouch(image, android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        touch.onTouch(image, android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(ShadowDialog.getLatestDialog() instanceof app.search.ImageViewerDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void onlyTheOwnerMayDeleteAThing() throws Exception {
        // Thing 101 belongs to another user and 104 to the signed-in one. Opening the overflow
        // menu makes the toolbar prepare it, so each item's visibility can be read.
        Activity other = open(101, "Brass desk lamp");
        // the menu is prepared as the user opens it
        ((com.zallavia.app.common.FancyActivity) other).getToolbar().showOverflowMenu();
        StartPath.idle();
        android.view.Menu menu = ((com.zallavia.app.common.FancyActivity) other).getToolbar().getMenu();
        assertTrue(!menu.findItem(R.string.comment_dialog_button_delete).isVisible());
        Activity own = open(104, "Canvas backpack");
        ((com.zallavia.app.common.FancyActivity) own).getToolbar().showOverflowMenu();
        StartPath.idle();
        android.view.Menu ownMenu = ((com.zallavia.app.common.FancyActivity) own).getToolbar().getMenu();
        assertTrue(ownMenu.findItem(R.string.comment_dialog_button_delete).isVisible());
        // The delete menu item uses a string resource id as its item id. Confirming with the
        // dialog's right button is expected to finish the screen and remove thing 104 from the
        // server.
        assertTrue(shadowOf(own).clickMenuItem(R.string.comment_dialog_button_delete));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_right).performClick();
        StartPath.await(own::isFinishing);
        assertTrue(own.isFinishing());
        assertEquals(null, savers(104));
    }

    @Test
    public void buyOpensTheThingsShop() throws Exception {
        Activity pager = open(103, "Wool throw");
        // Buy is expected to start an ACTION_VIEW intent for the thing's shop URL.
        assertTrue(shadowOf(pager).clickMenuItem(R.string.button_buy));
        Intent shop = start.nextStarted();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertEquals("https://wool.other.example/throw", String.valueOf(shop.getData()));
    }

    @Test
    public void aThingIsShownToAUserWithAMessage() throws Exception {
        Activity pager = open(101, "Brass desk lamp");
        assertTrue(shadowOf(pager).clickMenuItem(R.string.thing_menu_recipient));
        StartPath.idle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // The user search dialog opens over the show dialog. After a result is picked, the message
        // is typed into the first dialog before it is sent.
        dialog.findViewById(R.id.show_someone_btn_user).performClick();
        android.app.Dialog search = ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(R.id.user_search_keyword)).setText("ben");
        ListView results = search.findViewById(R.id.user_search_listview);
        StartPath.await(() -> results.getChildCount() > 0);
        shadowOf(results).performItemClick(0);
        ((EditText) dialog.findViewById(R.id.show_someone_message)).setText("For your desk");
        dialog.findViewById(R.id.dialog_button_right).performClick();
        // The second fixture user is expected to record a "shown" entry that holds the message and
        // thing 101.
        JSONObject ben = start.server.state.getJSONArray("users").getJSONObject(1);
        StartPath.await(() -> ben.has("shown"));
        assertEquals("For your desk", ben.getJSONArray("shown").getJSONObject(0).getString("message"));
        assertEquals(101, ben.getJSONArray("shown").getJSONObject(0).getLong("thing_id"));
    }
}
