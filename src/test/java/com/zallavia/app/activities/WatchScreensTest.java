/*
 * Builds each watch screen with Robolectric from an intent that open gives notification id 5, then
 * checks what the screen shows while its data-layer link is still down and what it does when the
 * test calls onConnected itself with a null bundle. The action and buy screens are checked for a
 * shown spinner with the result button gone. The action screen is checked for finishing on an
 * action it does not know while a known one stays open. The feed chooser's started intent is used
 * as-is to build the pager screen, so the pager's feed fields come straight from the chooser.
 * Every test builds its own activities and shares no state.
 */
package com.zallavia.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallavia.app.R;
import com.zallavia.app.network.ThingProvider;
import com.zallavia.app.start.StartPath;
import com.zallavia.app.widgets.ActionButton;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The watch screens opened from a watch notification's actions. No watch node exists here, so the
 * data-layer client never connects: the screens wait on it, and act when its callback comes.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchScreensTest {

    /**
     * Every screen here starts from this intent. putExtra returns the same Intent, so callers
     * chain their own extras, such as action, thing_id or sale_id, onto it.
     */
    private static Intent open(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("noti_id", 5);
    }

    @Test
    public void actionScreenWaitsForTheLinkAndClosesOnAnActionItDoesNotKnow() {
        ActionActivity fancy = Robolectric.buildActivity(ActionActivity.class,
                open(ActionActivity.class).putExtra("action", "fancy").putExtra("thing_id", 7L)).setup().get();
        // With no watch node the client cannot connect, so after idling the screen must still be
        // in its waiting state.
        StartPath.idle();
        assertFalse(fancy.isGoogleApiClientConnected());
        assertTrue(StartPath.shown(fancy.findViewById(R.id.spinner)));
        // For the fancy action the spinner's caption is the buying message.
        assertEquals(fancy.getString(R.string.message_in_buying),
                ((TextView) fancy.findViewById(R.id.spinner_text)).getText().toString());
        // The result button stays hidden until there is an outcome to show.
        assertEquals(View.GONE, fancy.findViewById(R.id.btn_done).getVisibility());

        ActionActivity unknown = Robolectric.buildActivity(ActionActivity.class,
                open(ActionActivity.class).putExtra("action", "share")).setup().get();
        // onConnected is called by hand, as the client's callback would be. A share action is not
        // one the screen handles, so it finishes right away.
        unknown.onConnected(null);
        assertTrue(unknown.isFinishing());
        // The known fancy action keeps the screen open after the link comes up, because it still
        // waits on its answer.
        fancy.onConnected(null);
        assertFalse(fancy.isFinishing());
    }

    @Test
    public void buyScreenWaitsForTheSaleAndAddresses() {
        BuyActivity buy = Robolectric.buildActivity(BuyActivity.class,
                open(BuyActivity.class).putExtra("sale_id", 501)).setup().get();
        // Even once connected, the buy screen for sale 501 keeps its spinner up and leaves both
        // the pager and the result button gone.
        buy.onConnected(null);
        StartPath.idle();
        assertTrue(StartPath.shown(buy.findViewById(R.id.spinner)));
        assertEquals(View.GONE, buy.findViewById(R.id.pager).getVisibility());
        assertEquals(View.GONE, buy.findViewById(R.id.btn_done).getVisibility());
        assertFalse(buy.isFinishing());
    }

    @Test
    public void theActionAndBuyScreensResultButtonShowsItsCaptionOnceShown() {
        // Neither screen gets an action or sale extra here, because only the result button's
        // layout is under test.
        Activity[] screens = { Robolectric.buildActivity(ActionActivity.class, open(ActionActivity.class)).setup().get(),
                Robolectric.buildActivity(BuyActivity.class, open(BuyActivity.class)).setup().get() };
        for (Activity screen : screens) {
            ActionButton done = screen.findViewById(R.id.btn_done);
            // The caption is set while the button is still hidden, so the check shows it survives
            // being made visible afterwards.
            done.setCaption(R.string.failed);
            done.setVisibility(View.VISIBLE);
            // Advancing the main looper by 100 ms lets the layout pass run, so getWidth and
            // getHeight read measured sizes rather than zero.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertTrue(done.getWidth() > 0 && done.getHeight() > 0);
            assertTrue(StartPath.shown(StartPath.findText(done, screen.getString(R.string.failed))));
        }
    }

    @Test
    public void feedChooserOpensTheChosenFeedInTheThingPagerWhichWaitsForIt() {
        FeedChooserActivity chooser = Robolectric.buildActivity(FeedChooserActivity.class).setup().get();
        // The button's round icon takes its clicks.
        ((ViewGroup) chooser.findViewById(R.id.btn_recommended)).getChildAt(0).performClick();
        // getNextStartedActivity returns the intent the click started, with the chooser's extras
        // in it.
        Intent feed = Shadows.shadowOf(chooser).getNextStartedActivity();
        assertEquals(WatchThingPagerActivity.class.getName(), feed.getComponent().getClassName());

        WatchThingPagerActivity pager = Robolectric.buildActivity(WatchThingPagerActivity.class, feed).setup().get();
        pager.onConnected(null);
        StartPath.idle();
        // The recommended choice maps to the TIMELINE feed type with the query fragment
        // "&feed=recommended".
        assertEquals(ThingProvider.FeedType.TIMELINE, pager.mFeedType);
        assertEquals("&feed=recommended", pager.mFeedParam);
        assertTrue(StartPath.shown(pager.findViewById(R.id.spinner)));
        assertEquals(View.GONE, pager.findViewById(R.id.pager).getVisibility());
    }
}
