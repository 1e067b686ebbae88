/*
 * loadHotel fetches one hotel on a background thread and parses its "hotel" object into a
 * HotelDetail. It then hands either the hotel or an error message to the callback through
 * request.answer. Any exception, whether from the fetch or from parsing, becomes the error.
 */
package com.zallavia.app.travel.hotels;

import android.content.Context;

import app.api.request.FancyApi;

import com.zallavia.app.travel.hotels.model.detail.HotelDetail;

import org.json.JSONObject;

/** The travel service's hotels: a hotel's details by its id, answered on the main thread. */
public class HotelApi {
    public interface HotelCallback {
        void onHotelLoaded(HotelDetail hotel);

        void onError(String message);
    }

    private static HotelApi instance;

    public static synchronized HotelApi getInstance() {
        // Created on the first call; the method is synchronized so that concurrent callers share
        // one instance.
        if (instance == null) {
            instance = new HotelApi();
        }
        return instance;
    }

    public static void loadHotel(Context context, final HotelCallback callback, int hotelId) {
        final FancyApi.BaseRequest request = new FancyApi.BaseRequest(context);
        request.url = "https://api.travel.example/v1/hotels/info";
        request.query = "&hotel_id=" + hotelId;
        FancyApi.BaseRequest.inBackground(new Runnable() {
            @Override
            public void run() {
                HotelDetail hotel = null;
                String error = null;
                try {
                    JSONObject json = request.fetch();
                    // A missing "hotel" key throws here and is reported the same way as a failed
                    // fetch.
                    hotel = HotelDetail.fromJson(json.getJSONObject("hotel"));
                } catch (Exception e) {
                    error = e.getMessage();
                }
                // Copied into finals so the inner Runnable can capture them.
                final HotelDetail loaded = hotel;
                final String message = error;
                request.answer(new Runnable() {
                    @Override
                    public void run() {
                        // A null hotel means failure; the message can itself be null when the
                        // exception carried none.
                        if (loaded != null) callback.onHotelLoaded(loaded);
                        else callback.onError(message);
                    }
                });
            }
        });
    }
}
