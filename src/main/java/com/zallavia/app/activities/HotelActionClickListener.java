/*
 * A click handler holding an activity and one hotel detail; a click hands the hotel's url to
 * whatever app handles an ACTION_VIEW intent.
 */
package com.zallavia.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.zallavia.app.travel.hotels.model.detail.HotelDetail;

/** The hotel's action button: opens the hotel's own page, where it is booked. */
public class HotelActionClickListener implements View.OnClickListener {
    private final Activity activity;
    private final HotelDetail hotel;

    public HotelActionClickListener(Activity activity, HotelDetail hotel) {
        this.activity = activity;
        this.hotel = hotel;
    }

    @Override
    public void onClick(View v) {
        // A hotel without a url makes the click do nothing.
        if (hotel.url != null) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(hotel.url)));
        }
    }
}
