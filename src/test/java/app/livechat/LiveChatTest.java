/*
 * Opens a live chat the way a push link does, through the launcher, and checks each state the
 * chat's start and end times select: a countdown with a notify button, a live room where messages
 * are posted, voted on, replied to and deleted, and a replay once ended. Each test sets times on
 * the first chat in the server's JSON state before opening it, then checks both the screen and
 * that state. Chat rows are reached by scrolling the list, since only about one is laid out at a
 * time.
 */
package app.livechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import app.account.orders.OrdersTest;

import com.zallavia.app.R;
import com.zallavia.app.start.StartPath;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A live chat opened as its launcher opens it: the countdown before it starts, then its messages. */
@RunWith(RobolectricTestRunner.class)
public class LiveChatTest {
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
     * The first chat in server state; tests edit it before open() so the screen reads their times.
     */
    private JSONObject chat() {
        return start.server.state.optJSONArray("livechats").optJSONObject(0);
    }

    /** The screen that the push's link to the seed's chat opens, once the chat's info is in. */
    private Activity open() throws Exception {
        start.launch(start.launcher("fancy://livechat/71"));
        Intent[] next = new Intent[1];
        // The launcher may start other screens first, so started intents are taken until one
        // carries a livechat_id; a one-element array holds it because the lambda cannot assign a
        // local.
        OrdersTest.await(() -> (next[0] = start.nextStarted()) != null && next[0].hasExtra("livechat_id"));
        return start.launch(next[0]);
    }

    /**
     * Formats in the server's date pattern, always in UTC whatever the device's zone, so a chosen
     * instant reads the same on any machine.
     */
    private static String utc(long millis) {
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US);
        format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return format.format(new java.util.Date(millis));
    }

    /**
     * Waits until the activity's text contains the wanted string and returns the whole text for
     * further checks.
     */
    private static String shows(Activity activity, String wanted) throws InterruptedException {
        View root = activity.getWindow().getDecorView();
        OrdersTest.await(() -> StartPath.text(root).contains(wanted));
        return StartPath.text(root);
    }

    @Test
    public void beforeItStartsTheChatCountsDown() throws Exception {
        // Three days and one hour ahead: the spare hour keeps the day count at 3 while the test
        // runs, so the tens digit reads 0 and the units digit 3.
        chat().put("start_date_utc", utc(System.currentTimeMillis() + (3 * 86400 + 3600) * 1000L));
        Activity countdown = open();
        View root = countdown.getWindow().getDecorView();
        OrdersTest.await(() -> StartPath.text(root).contains("Ben Ortiz") && StartPath.text(root).contains("Lighting for small rooms"));
        assertTrue(StartPath.text(root), StartPath.text(root).contains("Ben Ortiz") && StartPath.text(root).contains("Lighting for small rooms"));
        android.widget.TextView days = countdown.findViewById(R.id.count_day2);
        OrdersTest.await(() -> "3".contentEquals(days.getText()));
        assertEquals("3", days.getText().toString());
        assertEquals("0", ((android.widget.TextView) countdown.findViewById(R.id.count_day1)).getText().toString());

        countdown.findViewById(R.id.btn_notify).performClick();
        JSONArray subscribers = chat().getJSONArray("subscribers");
        // The notify tap adds the signed-in user, id 1, as the second subscriber, after the one
        // the chat already had.
        OrdersTest.await(() -> subscribers.length() == 2);
        assertEquals(1, subscribers.getLong(1));
    }

    @Test
    public void aChatOverNinetyNineDaysAwayCountsDownFromNinetyNineDays() throws Exception {
        // 120 days cannot fit two digits; the counter is expected to cap at 99, shown as 9 and 9.
        chat().put("start_date_utc", utc(System.currentTimeMillis() + 120 * 86400 * 1000L));
        Activity countdown = open();
        android.widget.TextView days = countdown.findViewById(R.id.count_day1);
        OrdersTest.await(() -> "9".contentEquals(days.getText()));
        assertEquals("9", days.getText().toString());
        assertEquals("9", ((android.widget.TextView) countdown.findViewById(R.id.count_day2)).getText().toString());
    }

    @Test
    public void aPostedMessageIsListedLikedAndDeleted() throws Exception {
        // A start time with no end makes the chat live, so the message list and input show instead
        // of the countdown.
        chat().put("start_date_utc", "2026-01-01 00:00:00");
        Activity live = open();
        shows(live, "Which bulb suits the brass lamp?");
        ((android.widget.TextView) live.findViewById(R.id.edit_message)).setText("A warm one, 2700K.");
        StartPath.findText(live.getWindow().getDecorView(), "Send").performClick();
        JSONArray messages = chat().getJSONArray("messages");
        // Waits for both the server recording the post and its row appearing; holderOf scrolls to
        // search, so it runs inside the wait until it finds the row.
        OrdersTest.await(() -> messages.length() == 2 && holderOf(live, "A warm one, 2700K.") != null);
        assertEquals(2, messages.length());
        JSONObject mine = messages.getJSONObject(1);
        assertEquals(1, mine.getLong("user_id"));

        CommentViewHolder row = holder(live, "A warm one, 2700K.");
        row.voteButton.performClick();
        // The vote button's tag is read as the voted flag; waiting for TRUE keeps the second tap
        // from landing before the first vote settles.
        OrdersTest.await(() -> Boolean.TRUE.equals(holder(live, "A warm one, 2700K.").voteButton.getTag()));
        assertEquals(1, mine.getJSONArray("voters").length());

        // A second tap on the voted button withdraws the vote, emptying the voters array.
        holder(live, "A warm one, 2700K.").voteButton.performClick();
        OrdersTest.await(() -> mine.optJSONArray("voters").length() == 0);
        assertEquals(0, mine.getJSONArray("voters").length());

        StartPath.findText(holder(live, "A warm one, 2700K.").itemView, "Delete").performClick();
        // Runs pending main-thread work so the confirmation dialog exists before it is fetched.
        StartPath.idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_button_right).performClick();
        // Deleting marks the message removed on the server rather than dropping it from the array,
        // which is why mine can still be read.
        OrdersTest.await(() -> mine.optBoolean("removed"));
        assertTrue(mine.getBoolean("removed"));
        StartPath.idle();
        assertFalse(StartPath.text(live.getWindow().getDecorView()).contains("A warm one, 2700K."));
    }

    @Test
    public void aReplyGoesUnderItsMessage() throws Exception {
        chat().put("start_date_utc", "2026-01-01 00:00:00");
        Activity live = open();
        shows(live, "Which bulb suits the brass lamp?");
        holder(live, "Which bulb suits the brass lamp?").replyButton.performClick();
        android.widget.TextView input = live.findViewById(R.id.edit_message);
        // Reply prefills the input with an at-mention of the author and a space; the appended text
        // follows it.
        assertEquals("@ben ", input.getText().toString());
        input.append("The warm one.");
        live.findViewById(R.id.btn_send).performClick();
        JSONArray messages = chat().getJSONArray("messages");
        OrdersTest.await(() -> messages.length() == 2 && holderOf(live, "@ben The warm one.") != null);
        // The reply is tied to its message through reply_to_root rather than nested inside it.
        assertEquals(1, messages.getJSONObject(1).getLong("reply_to_root"));
        assertTrue(holderOf(live, "@ben The warm one.") != null);
    }

    @Test
    public void anEndedChatReplaysItsMessages() throws Exception {
        chat().put("start_date_utc", "2026-01-01 00:00:00").put("end_date_utc", "2026-01-01 01:00:00");
        Activity replay = open();
        // An ended chat opens the same fragment class; replay is a mode of that screen, not
        // another screen.
        assertTrue(replay.getIntent().getSerializableExtra("fragment_class") == LiveChatFragment.class);
        shows(replay, "Which bulb suits the brass lamp?");
        assertTrue(StartPath.text(replay.getWindow().getDecorView()).contains("Which bulb suits the brass lamp?"));
    }

    /**
     * Like holderOf, but fails naming the message when no row shows it.
     */
    private static CommentViewHolder holder(Activity activity, String message) {
        CommentViewHolder holder = holderOf(activity, message);
        if (holder == null) {
            throw new AssertionError("no row for " + message);
        }
        return holder;
    }

    /** The row of the message, scrolled to as a user would (the screen shows about one row at a time). */
    private static CommentViewHolder holderOf(Activity activity, String message) {
        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(R.id.list_chat);
        for (int position = list.getAdapter().getItemCount() - 1; position >= 0; position--) {
            list.scrollToPosition(position);
            StartPath.idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                if (StartPath.text(list.getChildAt(i)).contains(message)) {
                    return (CommentViewHolder) list.getChildViewHolder(list.getChildAt(i));
                }
            }
        }
        return null;
    }
}
