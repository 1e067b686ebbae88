package com.zallavia.app.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zallavia.app.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The tour after sign-up: its steps in turn, then it ends and hands back to the entrance. */
@RunWith(RobolectricTestRunner.class)
public class TourTest {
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
    public void theTourFromSignUpShowsItsStepsAndFinishes() throws Exception {
        Intent intent = new Intent().setClassName(start.app, "com.zallavia.app.activities.entrance.FancyTourActivity")
                .putExtra("from_signup", true);
        Activity tour = start.launch(intent);
        TextView button = tour.findViewById(R.id.tour_button);
        StartPath.await(() -> StartPath.shown(button) && button.hasOnClickListeners());
        for (int step = 0; step < 10 && !tour.isFinishing(); step++) {
            button.performClick();
            StartPath.await(() -> tour.isFinishing() || button.hasOnClickListeners());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        }
        assertTrue(tour.isFinishing());
        assertEquals(0, shadowOf(tour).getResultCode());
    }
}
