package com.zallavia.app.activities;

import android.widget.Toast;

import com.zallavia.app.travel.hotels.HotelApi;
import com.zallavia.app.travel.hotels.model.detail.HotelDetail;

/** Shows the hotel once it has loaded; on an error tells why and closes the screen. */
public class HotelLoadCallback implements HotelApi.HotelCallback {
    private final HotelDetailActivity activity;

    public HotelLoadCallback(HotelDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onHotelLoaded(HotelDetail hotel) {
        if (!activity.isFinishing()) {
            activity.showHotel(hotel);
        }
    }

    @Override
    public void onError(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        activity.finish();
    }
}
