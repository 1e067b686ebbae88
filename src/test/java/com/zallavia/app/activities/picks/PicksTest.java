/*
 * Robolectric tests for the picks deck, which shows the server's things as cards inside a
 * FancyWrapperActivity. The tests read PicksFragment's fields and its deckView directly. picks()
 * launches the fragment and waits until four cards are laid out. swipe() then sends synthetic
 * touch events to the deck, and fancied() checks the server's JSON state to see whether user 1
 * saved a thing. The tests cover left and right swipes, the share button, the long-tap menu, and
 * the last card that leaves the deck empty.
 */
package com.zallavia.app.activities.picks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.zallavia.app.common.FancyWrapperActivity;
import com.zallavia.app.start.StartPath;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The picks deck: the server's things as cards; a swipe right fancies one, a swipe left skips it. */
@RunWith(RobolectricTestRunner.class)
public class PicksTest {
    private StartPath start;

    @Before
    public void setUp() throws Exception {
        start = new StartPath();
        start.signIn();
    }

    @After
    public void tearDown() {
        if (start != null) start.stop();
    }

    /**
     * Wraps the checked JSONException in an AssertionError so this can be called inside await
     * conditions and assertions without a throws clause.
     */
    private boolean fancied(long thingId) {
        try {
            return fanciedIn(start.server.state.getJSONArray("things"), thingId);
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean fanciedIn(JSONArray things, long thingId) throws JSONException {
        for (int i = 0; i < things.length(); i++) {
            JSONObject thing = things.getJSONObject(i);
            // Matches the savers array's JSON text against a word-bounded 1. For example, "[1,2]"
            // matches but "[12]" and "[21]" do not. A thing id that is not in the list gives
            // false.
            if (thing.getLong("id") == thingId) return thing.getJSONArray("savers").toString().matches(".*\\b1\\b.*");
        }
        return false;
    }

    /** Drags the top card sideways by dx, as a finger would, and lets it go. */
    private static void swipe(PicksDeckView deck, float dx) {
        // Coordinates come from the card's bounds in its parent, so the gesture starts at the
        // card's centre.
        PicksCardView card = deck.getCurrentCardView();
        float x = (card.getLeft() + card.getRight()) / 2f, y = (card.getTop() + card.getBottom()) / 2f;
        long down = SystemClock.uptimeMillis();
        deck.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves, each 10 ms apart and dx/10 further. With dx = -200 the x values are x-20,
        // x-40 … x-200, and then the release comes at 110 ms at x+dx.
        for (int step = 1; step <= 10; step++) {
            deck.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, x + dx * step / 10, y, 0));
        }
        deck.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    private PicksFragment picks() throws Exception {
        Activity activity = start.launch(FancyWrapperActivity.newIntent(start.app, PicksFragment.class));
        PicksFragment picks = (PicksFragment) ((FancyWrapperActivity) activity).getSupportFragmentManager().getFragments().get(0);
        // The wait needs all four cards and a nonzero card width, because swipe() takes its centre
        // and its distance from the laid-out sizes.
        StartPath.await(() -> picks.deckView.getCardCount() == 4 && picks.deckView.getCurrentCardView().getWidth() > 0);
        return picks;
    }

    @Test
    public void theDeckShowsTheServersThingsAndASwipeSkipsOrFanciesOne() throws Exception {
        PicksFragment picks = picks();
        assertEquals(4, picks.deckView.getCardCount());
        String cards = StartPath.text(picks.deckView);
        assertTrue(cards, cards.contains("Glass pendant lamp") && cards.contains("Canvas backpack") && cards.contains("Paper floor lamp"));
        assertEquals("Glass pendant lamp", picks.deckView.getCurrentThing().getString("name"));

        // left: the top thing is skipped, not fancied
        swipe(picks.deckView, -picks.deckView.getWidth() / 2f);
        StartPath.await(() -> "Canvas backpack".equals(picks.deckView.getCurrentThing().getString("name")));
        assertEquals("Canvas backpack", picks.deckView.getCurrentThing().getString("name"));

        // right: the next one is fancied on the server, and the deck is topped up with the last thing
        assertFalse(fancied(104));
        swipe(picks.deckView, picks.deckView.getWidth() / 2f);
        StartPath.await(() -> fancied(104));
        assertTrue(fancied(104));
        assertFalse(fancied(105));
        assertEquals("Wool throw", picks.deckView.getCurrentThing().getString("name"));
        assertTrue(StartPath.text(picks.deckView).contains("Brass desk lamp"));
    }

    @Test
    public void theCardsShareButtonOpensTheShareMenu() throws Exception {
        PicksFragment picks = picks();
        picks.deckView.getCurrentCardView().getShareButton().performClick();
        StartPath.idle();
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aLongTapOnTheCardShowsItsMenuWhoseLikeFanciesIt() throws Exception {
        PicksFragment picks = picks();
        long top = picks.deckView.getCurrentThing().getLong("id");
        assertTrue(picks.deckView.getCurrentCardView().performLongClick());
        StartPath.idle();
        assertTrue(picks.dialog.isShowing());
        StartPath.findText(picks.dialog.buttons, "Like").performClick();
        StartPath.await(() -> fancied(top));
        assertTrue(fancied(top));
        assertFalse(picks.dialog.isShowing());
    }

    @Test
    public void theLastCardsFancyIsKeptAndTheButtonsComeBackAfterEachSwipe() throws Exception {
        // Setting the first thing's savers to [2] drops user 1 from it, so the top card's overlay
        // colour is expected to have alpha 0, taken from the top byte by >>> 24.
        start.server.state.getJSONArray("things").getJSONObject(0).put("savers", new JSONArray().put(2));
        PicksFragment picks = picks();
        android.graphics.drawable.GradientDrawable overlay = (android.graphics.drawable.GradientDrawable) picks.deckView.getCurrentCardView().overlay.getBackground();
        assertEquals(0, overlay.getColor().getDefaultColor() >>> 24);
        // At most eight left swipes, stopping at one remaining card. After each swipe the test
        // waits for a new top thing, full alpha on imageOne and a laid-out card, and then checks
        // both button images.
        for (int i = 0; i < 8 && picks.deckView.getCardCount() > 1; i++) {
            String top = picks.deckView.getCurrentThing().getString("name");
            swipe(picks.deckView, -picks.deckView.getWidth() / 2f);
            StartPath.await(() -> picks.deckView.getCurrentThing() != null && !top.equals(picks.deckView.getCurrentThing().getString("name"))
                    && picks.imageOne.getAlpha() == 1f && picks.deckView.getCurrentCardView().getWidth() > 0);
            assertEquals(1f, picks.imageOne.getAlpha(), 0f);
            assertEquals(1f, picks.imageFour.getAlpha(), 0f);
        }
        long last = picks.deckView.getCurrentThing().getLong("id");
        // A right swipe on the last card is expected to fancy it on the server and show the empty
        // view.
        swipe(picks.deckView, picks.deckView.getWidth() / 2f);
        StartPath.await(() -> fancied(last) && StartPath.shown(picks.emptyView));
        assertTrue(fancied(last));
        assertTrue(StartPath.shown(picks.emptyView));
    }
}
