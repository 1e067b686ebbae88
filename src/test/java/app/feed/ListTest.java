/*
 * Drives a user's list through its screens against the server that StartPath runs after signing
 * in. openList shows list 201 inside the wrapper activity, edit opens its edit screen from the
 * list's menu, and each test then checks what the server state or the next started screen holds.
 * Server changes arrive asynchronously, so every assertion on server state follows a
 * StartPath.await on the same condition. setUp and tearDown give each test a fresh signed-in start
 * and stop it afterwards.
 */
package app.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.zallavia.app.R;
import com.zallavia.app.activities.thing.ListEditActivity;
import com.zallavia.app.common.FancyWrapperActivity;
import com.zallavia.app.start.StartPath;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A user's list: its page and its edit screen. */
@RunWith(RobolectricTestRunner.class)
public class ListTest {
    private StartPath start;

    @Before
    public void setUp() throws Exception {
        start = new StartPath();
        start.signIn();
    }

    @After
    public void tearDown() {
        // start stays null if its constructor throws, so stop is only called on one that exists.
        if (start != null) {
            start.stop();
        }
    }

    private Activity openList() throws Exception {
        // NavigationHelper builds the intent for list 201, and the list page is hosted in
        // FancyWrapperActivity.
        Intent intent = a.g.a.b.d.l.u.NavigationHelper.newListIntent(start.app, 1, 201, "ann");
        Activity list = Robolectric.buildActivity(FancyWrapperActivity.class, intent).setup().get();
        // The list arrives from the server after setup, so the page's text is polled until it
        // holds the list's name.
        StartPath.await(() -> StartPath.text(list.getWindow().getDecorView()).contains("Reading corner"));
        assertTrue(StartPath.text(list.getWindow().getDecorView()).contains("Reading corner"));
        return list;
    }

    private Activity edit(Activity list) throws Exception {
        // The assertion requires the list page's menu to handle this item, which opens the edit
        // screen.
        assertTrue(shadowOf(list).clickMenuItem(2131756186));
        // The edit screen is started as a new activity, so it is built by hand from the recorded
        // intent.
        Intent next = start.nextStarted();
        assertEquals(ListEditActivity.class.getName(), StartPath.screen(next));
        Activity edit = Robolectric.buildActivity(ListEditActivity.class, next).setup().get();
        EditText title = edit.findViewById(R.id.edit_title);
        // The edit form fills its title from the loaded list; waiting for it means the later
        // rename starts from known text.
        StartPath.await(() -> "Reading corner".contentEquals(title.getText()));
        assertEquals("Reading corner", title.getText().toString());
        return edit;
    }

    private JSONObject list201() throws Exception {
        // List 201 is read as the first entry of the server's lists array, so the fixture must
        // keep that list first.
        return start.server.state.getJSONArray("lists").getJSONObject(0);
    }

    @Test
    public void listPageShowsTheListAndEditRenamesIt() throws Exception {
        Activity edit = edit(openList());
        // Once the list is loaded, the cover button must show an image.
        assertTrue(((android.widget.ImageView) edit.findViewById(R.id.button_change_cover)).getDrawable() != null);
        ((EditText) edit.findViewById(R.id.edit_title)).setText("Reading nook");
        assertTrue(shadowOf(edit).clickMenuItem(R.id.done));
        // getString throws on a missing key and the supplier cannot throw, so a failure counts as
        // not done yet and polling goes on.
        StartPath.await(() -> { try { return "Reading nook".equals(list201().getString("name")); } catch (Exception e) { return false; } });
        assertEquals("Reading nook", list201().getString("name"));
    }

    @Test
    public void aTapOnAThingCardOfTheListOpensTheThing() throws Exception {
        Activity list = openList();
        View root = list.getWindow().getDecorView();
        StartPath.await(() -> StartPath.card(root, "Brass desk lamp") != null);
        StartPath.tap(StartPath.card(root, "Brass desk lamp"));
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(com.zallavia.app.activities.thing.ThingPagerActivity.class.getName(), StartPath.screen(opened));
        // The tapped card passes the thing's id, 101, as a long extra.
        assertEquals(101, opened.getLongExtra("thing_id", 0));
    }

    @Test
    public void aBlankNameHidesDone() throws Exception {
        Activity edit = edit(openList());
        ((EditText) edit.findViewById(R.id.edit_title)).setText("   ");
        // Idling lets the main looper process the text change before the options menu is read; a
        // name of only spaces counts as blank.
        StartPath.idle();
        android.view.Menu menu = shadowOf(edit).getOptionsMenu();
        assertFalse(menu.findItem(R.id.done).isVisible());
    }

    @Test
    public void aCollaboratorPickedFromTheFollowedUsersJoinsTheList() throws Exception {
        Activity edit = edit(openList());
        edit.findViewById(R.id.button_select_contributors).performClick();
        // The picker is started for a result, so its intent comes from the for-result record, and
        // that same intent later routes the result back.
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(com.zallavia.app.activities.thing.SelectContributorActivity.class.getName(), StartPath.screen(pick));
        Activity picker = Robolectric.buildActivity(com.zallavia.app.activities.thing.SelectContributorActivity.class, pick).setup().get();
        assertEquals("Select contributor", String.valueOf(((androidx.appcompat.app.AppCompatActivity) picker).getSupportActionBar().getTitle()));
        android.widget.ListView results = picker.findViewById(R.id.search_result);
        // Results load asynchronously; the wait needs both adapter items and laid-out rows,
        // because the first child row is clicked.
        StartPath.await(() -> results.getAdapter() != null && results.getAdapter().getCount() > 0 && results.getChildCount() > 0);
        results.getChildAt(0).performClick();
        assertTrue(shadowOf(picker).clickMenuItem(R.id.done));
        assertTrue(picker.isFinishing());
        Intent picked = shadowOf(picker).getResultIntent();
        // The picker's result is handed to the edit screen by hand, matched to the request intent
        // that started the picker.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, picked);
        int contributor = picked.getIntExtra("contributor_id", -1);
        StartPath.await(() -> { try { return list201().has("contributors"); } catch (Exception e) { return false; } });
        // The picked user's id must become the first contributor stored for the list.
        assertEquals(contributor, list201().getJSONArray("contributors").getInt(0));
    }
}
