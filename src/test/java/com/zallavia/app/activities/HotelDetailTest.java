/*
 * Opens hotel 901 without signing in and checks its name, rating, address and policy text. It then
 * checks that the action button starts a view intent for the hotel's web page.
 */
package com.zallavia.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.zallavia.app.R;
import com.zallavia.app.start.StartPath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A hotel's detail: where it is, its texts, and its page to book it. */
@RunWith(RobolectricTestRunner.class)
public class HotelDetailTest {
    private StartPath start;

    @Before
    public void setUp() throws Exception {
        // There is no signIn here, so the hotel detail is loaded signed out.
        start = new StartPath();
    }

    @After
    public void tearDown() {
        if (start != null) {
            start.stop();
        }
    }

    @Test
    public void aHotelShowsWhereItIsAndOpensItsPage() throws Exception {
        Activity hotel = start.launch(new Intent(start.app, HotelDetailActivity.class).putExtra("hotel_id", 901));
        // The name view appearing marks the detail as loaded.
        StartPath.await(() -> hotel.findViewById(R.id.hotel_name_text) != null);
        String text = StartPath.text(hotel.getWindow().getDecorView());
        assertTrue(text, text.contains("Harbor Inn\nRating: 4.0\n8 Front Ave\nPortland, US\n"));
        assertTrue(text, text.contains("Hotel Policy:\n\nCheck-in after 3 PM.\n\nPets allowed."));
        hotel.findViewById(R.id.hotel_action_button).performClick();
        // The button fires an ACTION_VIEW intent whose data is the hotel's page URL, ending with
        // its id 901.
        Intent page = start.nextStarted();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://travel.example/hotels/901", page.getDataString());
    }
}
