/*
 * Opens the search dialog from the browse screen and checks its suggestions, the search action,
 * recent searches with deletion, and trends, plus the full-screen SearchDialog2 reached from a
 * feed's menu. Each test signs in and starts the browse fragment in setUp. Suggestions and results
 * come from the server, and saved searches are read back from the first user's searches array in
 * server state.
 */
package app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import app.home.BrowseFragment;
import app.invite.contacts.FriendsFeedFragment;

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
import org.robolectric.shadows.ShadowDialog;

/** The search dialog's jobs: suggestions for things, users and stores; a search; its history and trends. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private StartPath start;
    private Activity browse;

    @Before
    public void setUp() throws Exception {
        start = new StartPath();
        start.signIn();
        browse = start.launch(FancyWrapperActivity.newIntent(start.app, BrowseFragment.class));
    }

    @After
    public void tearDown() {
        if (start != null) {
            start.stop();
        }
    }

    /** As StartPath.await, with the main looper's clock moving on (typing is throttled). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        com.zallavia.app.start.StartPath.await(condition);
    }

    private Dialog openSearch() throws Exception {
        // Tapping the browse screen's search field opens a dialog, not an activity, so it is
        // fetched through ShadowDialog after idling.
        browse.findViewById(R.id.search_text).performClick();
        StartPath.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static String list(Dialog dialog) {
        return StartPath.text(dialog.findViewById(R.id.search_dialog_listview));
    }


    /**
     * Returns null when no search was ever saved, because optJSONArray is used; callers that
     * expect none check for null.
     */
    private JSONArray searches() throws Exception {
        return start.server.state.getJSONArray("users").getJSONObject(0).optJSONArray("searches");
    }

    @Test
    public void typingAWordSuggestsThingsUsersAndStoresAndEnterSearchesIt() throws Exception {
        Dialog dialog = openSearch();
        EditText field = dialog.findViewById(R.id.search_text);
        field.setText("lamp");
        // Waits on one suggestion, then takes a single snapshot so every check below sees the same
        // list.
        await(() -> list(dialog).contains("Glass pendant lamp"));
        String shown = list(dialog);
        assertTrue(shown, shown.contains("Brass desk lamp"));
        assertTrue(shown, shown.contains("Glass pendant lamp"));
        assertTrue(shown, shown.contains("Lumen Lamps"));
        // An item that does not match the word must not be suggested.
        assertFalse(shown, shown.contains("Wool throw"));

        // Enter sends IME_ACTION_SEARCH; the results intent carries the typed word as its title,
        // and the word is saved first in the user's searches.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent results = start.nextStarted();
        assertEquals("lamp", results.getStringExtra("title"));
        View feed = start.launch(results).getWindow().getDecorView();
        await(() -> StartPath.cardTitles(feed).contains("Paper floor lamp"));
        // Order is checked too: the two named lamps must head the results in this order.
        assertTrue(StartPath.cardTitles(feed), StartPath.cardTitles(feed).startsWith("Glass pendant lamp\nPaper floor lamp\n"));
        assertEquals("lamp", searches().getString(0));
    }

    @Test
    public void recentSearchesAndTrendsShowAndAnEntryCanBeDeleted() throws Exception {
        // Seeds two recent searches before the dialog opens, so the history it loads shows them.
        start.server.state.getJSONArray("users").getJSONObject(0).put("searches", new JSONArray().put("lamp").put("throw"));
        Dialog dialog = openSearch();
        await(() -> list(dialog).contains("Trending"));
        String shown = list(dialog);
        assertTrue(shown, shown.contains("lamp\n"));
        assertTrue(shown, shown.contains("throw\n"));
        assertTrue(shown, shown.contains("Lumen Lamps"));

        ListView rows = dialog.findViewById(R.id.search_dialog_listview);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Matching the keyword followed by a newline clears only that keyword's row, not one
            // that merely contains it.
            if (StartPath.text(row).startsWith("throw\n")) {
                row.findViewById(R.id.search_keyword_cancel).performClick();
            }
        }
        // searches() declares Exception, which a BooleanSupplier cannot throw, so any failure
        // counts as not yet.
        await(() -> { try { return searches().length() == 1; } catch (Exception e) { return false; } });
        assertEquals("[\"lamp\"]", searches().toString());
        await(() -> !list(dialog).contains("throw\n"));
        assertFalse(list(dialog).contains("throw\n"));
    }

    @Test
    public void aBlankSearchOpensNothing() throws Exception {
        Dialog dialog = openSearch();
        EditText field = dialog.findViewById(R.id.search_text);
        field.setText("   ");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A condition that never holds is used only to let time pass, so a wrongly started screen
        // or saved search would have time to appear.
        await(() -> false);
        assertEquals(null, start.nextStarted());
        // No saved searches means either no array or an empty one.
        assertEquals(0, searches() == null ? 0 : searches().length());
    }

    @Test
    public void aFeedsSearchMenuOpensTheFullScreenSearch() throws Exception {
        Intent followers = FancyWrapperActivity.newIntent(start.app, FriendsFeedFragment.class)
                .putExtra("feedid", 3).putExtra("feedtype", 0).putExtra("title", "Followers");
        Activity feed = start.launch(followers);
        // The menu item is found by its title string resource; its dialog must be SearchDialog2,
        // which has its own field and list ids.
        shadowOf(feed).clickMenuItem(R.string.title_search);
        StartPath.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SearchDialog2);
        ((EditText) dialog.findViewById(R.id.search_edittext)).setText("lamp");
        View list = dialog.findViewById(R.id.search_list);
        await(() -> StartPath.text(list).contains("Glass pendant lamp"));
        assertTrue(StartPath.text(list), StartPath.text(list).contains("Lumen Lamps"));
    }
}
