/*
 * Builds a HotelDetail from the travel service's JSON with optional lookups, so missing keys leave
 * defaults instead of throwing.
 */
package com.zallavia.app.travel.hotels.model.detail;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** One hotel as the travel service describes it: where it is, its photos and its texts. */
public class HotelDetail {
    public static class Photo {
        public String url;
        public String caption;
    }

    /**
     * Each text starts as "" and stays that way when the JSON has no info object.
     */
    public static class Info {
        public String description = "";
        public String policy = "";
        public String notes = "";
    }

    public int id;
    public String name;
    public String rating;
    public String address;
    public String city;
    public String country;
    /** The hotel's own page, where it is booked. */
    public String url;
    /**
     * Final and created empty, so a hotel without photos has an empty list, never null.
     */
    public final List<Photo> photos = new ArrayList<Photo>();
    public final Info info = new Info();

    public static HotelDetail fromJson(JSONObject json) {
        HotelDetail hotel = new HotelDetail();
        // Missing keys give 0 for id and "" for the strings; for example, {"id":7} yields id 7 and
        // name "".
        hotel.id = json.optInt("id");
        hotel.name = json.optString("name");
        hotel.rating = json.optString("rating");
        hotel.address = json.optString("address");
        hotel.city = json.optString("city");
        hotel.country = json.optString("country");
        // Unlike the other strings, an absent url stays null.
        hotel.url = json.optString("url", null);
        JSONArray photos = json.optJSONArray("photos");
        // A missing or non-array photos value skips the loop.
        for (int i = 0; photos != null && i < photos.length(); i++) {
            Photo photo = new Photo();
            photo.url = photos.optJSONObject(i).optString("url");
            photo.caption = photos.optJSONObject(i).optString("caption");
            hotel.photos.add(photo);
        }
        JSONObject info = json.optJSONObject("info");
        if (info != null) {
            hotel.info.description = info.optString("description");
            hotel.info.policy = info.optString("policy");
            hotel.info.notes = info.optString("notes");
        }
        return hotel;
    }
}
