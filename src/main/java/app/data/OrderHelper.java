/*
 * Converts order, option and video JSON into ResponseMap/ResultList trees and reads fields back
 * out of them, returning fixed fallback values (null, 0, -1 or true) when handed a null map.
 * parseOrder creates an empty map and fillOrder fills it: first the scalar fields, then the nested
 * seller, address, sale items (each through SaleHelper.parseSale) and gift cards. parseOption
 * builds the option maps that SaleHelper stores under a sale's options and that getValues and
 * isAvailable read. fillVideo builds nested thumbnails and outputs maps, and getOutputUrl later
 * walks the outputs map to reach the stream URL. Label is a plain mutable holder with no parsing
 * role.
 */
package app.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.StringUtils;
import app.api.request.FancyApi.ResponseMap;
import app.api.request.FancyApi.ResultList;

public class OrderHelper {

    /**
     * Returns null for a null order, a missing gift_cards list, or an index outside 0..size-1;
     * with two cards, index 2 gives null. fillOrder only stores gift_cards for a non-empty array,
     * so an order without cards also lands here as null.
     */
    public static ResponseMap getGiftCard(ResponseMap order, int index) {
        if (order == null) {
            return null;
        }
        ResultList giftCards = order.getList("gift_cards");
        if (giftCards == null || index < 0 || index >= giftCards.size()) {
            return null;
        }
        return giftCards.get(index);
    }

    /**
     * Same bounds rule as getGiftCard. fillOrder stores sale_items even for an empty array, so an
     * in-range index is the only way to get a non-null result.
     */
    public static ResponseMap getSaleItem(ResponseMap order, int index) {
        if (order == null) {
            return null;
        }
        ResultList saleItems = order.getList("sale_items");
        if (saleItems == null || index < 0 || index >= saleItems.size()) {
            return null;
        }
        return saleItems.get(index);
    }

    /**
     * A null order yields 0 here, while getQuantity uses -1 for the same case, so callers must
     * test each against its own sentinel.
     */
    public static int getOrderId(ResponseMap order) {
        if (order == null) {
            return 0;
        }
        return order.getInt("order_id");
    }

    public static int getQuantity(ResponseMap order) {
        if (order == null) {
            return -1;
        }
        return order.getInt("quantity");
    }

    /**
     * Returns null for a null order; otherwise builds a '#'-prefixed, fixed-width order number.
     */
    public static String formatOrderNumber(ResponseMap order) {
        if (order == null) {
            return null;
        }
        int orderId = order.getInt("order_id");
        // zero-pad the id and keep the last 8 digits
        String format = StringUtils.newBuilder("00000000").append(orderId).toString();
        // The 8-character prefix guarantees the length is at least 8, so substring never gets a
        // negative start. With id 1234 the padded text is 000000001234, the last 8 characters are
        // 00001234, and the result is #00001234. An id of 9 or more digits loses its leading
        // digits: 123456789 becomes #23456789.
        format = format.substring(format.length() - 8);
        return StringUtils.newBuilder("#").append(format).toString();
    }

    public static int getSaleItemCount(ResponseMap order) {
        if (order == null) {
            return 0;
        }
        ResultList saleItems = order.getList("sale_items");
        if (saleItems == null) {
            return 0;
        }
        return saleItems.size();
    }

    /**
     * A null option gives null, but a present option with no values entry, or one that is not a
     * List, gives an empty list. Maps built by parseOption hold an ArrayList of strings here. The
     * unchecked cast does not check the element types.
     */
    public static List<String> getValues(ResponseMap option) {
        if (option == null) {
            return null;
        }
        Object valuesObj = option.get("values");
        if (valuesObj == null || !(valuesObj instanceof List<?>)) {
            return Collections.emptyList();
        }
        @SuppressWarnings("unchecked")
        List<String> values = (List<String>) valuesObj;
        return values;
    }

    /**
     * A null option counts as available. parseOption copies available_for_sale into is_available
     * with true passed as the default.
     */
    public static boolean isAvailable(ResponseMap option) {
        if (option == null) {
            return true;
        }
        return option.getBoolean("is_available");
    }

    /**
     * Any JSONException from fillOrder propagates, for example when order_id is missing, and no
     * partial map is returned.
     */
    public static ResponseMap parseOrder(JSONObject jobj) throws JSONException {
        ResponseMap order = new ResponseMap();
        OrderHelper.fillOrder(jobj, order);
        return order;
    }

    public static int getGiftCardCount(ResponseMap order) {
        if (order == null) {
            return 0;
        }
        ResultList giftCards = order.getList("gift_cards");
        if (giftCards == null) {
            return 0;
        }
        return giftCards.size();
    }

    /**
     * order_id is mandatory because getInt throws when it is absent or not numeric. The other
     * scalars use opt* readers, which fall back to 0 or the empty string.
     */
    public static void fillOrder(JSONObject jobj, ResponseMap order) throws JSONException {
        order.put("order_id", jobj.getInt("order_id"));
        order.put("seller_id", jobj.optInt("seller_id"));
        order.put("status", jobj.optString("status"));
        // currency_type takes precedence. When it is absent, currency_code is read instead, and
        // either one is stored under currency_type.
        if (jobj.has("currency_type")) {
            order.put("currency_type", jobj.optString("currency_type"));
        } else {
            order.put("currency_type", jobj.optString("currency_code"));
        }
        order.put("total_price", StringUtils.copyStringAndOpt(jobj, "order_date", order, "order_date", "total_price"));
        order.put("shipping_cost", jobj.optString("shipping_cost"));

        if (jobj.has("fancy_rebate")) {
            order.put("fancy_rebate", jobj.optString("fancy_rebate"));
        }

        if (jobj.has("fancy_gift_card")) {
            order.put("fancy_gift_card", jobj.optString("fancy_gift_card"));
        }
        if (jobj.has("coupon_amount")) {
            // The null default here means a JSON null becomes a Java null, whereas the other
            // optString calls fall back to the empty string.
            order.put("coupon_amount", jobj.optString("coupon_amount", null));
        }

        order.put("shipping_cost", StringUtils.copyStringAndOpt(jobj, "sub_total", order, "sub_total", "shipping_cost"));
        order.put("subtotal_price", StringUtils.copyStringAndOpt(jobj, "sales_tax", order, "sales_tax", "sub_total"));
        order.put("tax", StringUtils.copyStringAndOpt(jobj, "shipping_cost", order, "shipping", "sales_tax"));

        // Trackings are stored only for a non-empty array, so an empty array leaves the key
        // absent. getJSONObject throws if any element is not an object, which aborts the whole
        // fill.
        if (jobj.has("shipping_trackings")) {
            JSONArray jTrackings = jobj.optJSONArray("shipping_trackings");
            if (jTrackings != null && jTrackings.length() > 0) {
                ResultList trackings = new ResultList();
                for (int i = 0; i < jTrackings.length(); i++) {
                    JSONObject jTracking = jTrackings.getJSONObject(i);
                    ResponseMap tracking = new ResponseMap();
                    // A tracking with no url gets the empty string rather than leaving the key
                    // out.
                    tracking.put("url", jTracking.optString("url", ""));
                    tracking.put("courier", StringUtils.copyStringAndOpt(jTracking, "tracking", tracking, "tracking", "courier"));
                    trackings.add(tracking);
                }
                order.put("shipping_trackings", trackings);
            }
        }

        // Keys that are absent or JSON null are left out of the map entirely, so readers can test
        // whether a note or message exists instead of comparing against a placeholder.
        if (jobj.has("note") && !jobj.isNull("note")) {
            order.put("note", jobj.optString("note"));
        }
        if (jobj.has("gift_message") && !jobj.isNull("gift_message")) {
            order.put("gift_message", jobj.optString("gift_message"));
        }
        if (jobj.has("sameday_message") && !jobj.isNull("sameday_message")) {
            order.put("sameday_message", jobj.optString("sameday_message"));
        }

        // optJSONObject returns null for an absent or non-object value, so seller and address are
        // added only when the JSON really nests an object.
        JSONObject jSeller = jobj.optJSONObject("seller");
        if (jSeller != null) {
            ResponseMap user = UserParser.parseUser(jSeller);
            order.put("seller", user);
        }

        JSONObject jAddress = jobj.optJSONObject("address");
        if (jAddress != null) {
            ResponseMap address = AddressHelper.parseAddress(jAddress);
            order.put("address", address);
        }

        // Unlike gift cards, sale_items is stored even for an empty array, so getList returns an
        // empty list rather than null. getSaleItemCount gives 0 in both cases.
        JSONArray jSaleItems = jobj.optJSONArray("sale_items");
        if (jSaleItems != null) {
            ResultList saleItems = new ResultList();
            for (int i = 0; i < jSaleItems.length(); i++) {
                JSONObject jSaleItem = jSaleItems.getJSONObject(i);
                ResponseMap saleItem = SaleHelper.parseSale(jSaleItem);
                saleItems.add(saleItem);
            }
            order.put("sale_items", saleItems);
        }

        // Gift cards are stored only when at least one exists, which is why getGiftCard and
        // getGiftCardCount must handle a missing list.
        JSONArray jGiftCards = jobj.optJSONArray("gift_cards");
        if (jGiftCards != null && jGiftCards.length() > 0) {
            ResultList giftCards = new ResultList();
            for (int i = 0; i < jGiftCards.length(); i++) {
                JSONObject jGiftCard = jGiftCards.getJSONObject(i);
                ResponseMap giftCard = ObjectJsonParser.parseGiftCard(jGiftCard);
                giftCards.add(giftCard);
            }
            order.put("gift_cards", giftCards);
        }

    }

    /**
     * Builds a flat option map. values is stored only when the JSON has an array, and getValues
     * turns its absence into an empty list. deal_price and retail_price are read with getString
     * only after a presence check, so a present key whose value cannot be read as a string throws.
     * quantity falls back to 0 through optInt.
     */
    public static ResponseMap parseOption(JSONObject jobj) throws JSONException {
        ResponseMap option = new ResponseMap();
        option.put("value", jobj.optString("value"));

        JSONArray jValues = jobj.optJSONArray("values");
        if (jValues != null) {
            ArrayList<String> values = new ArrayList<String>();
            for (int i = 0; i < jValues.length(); i++) {
                String value = jValues.getString(i);
                values.add(value);
            }
            option.put("values", values);
        }
        option.put("option", jobj.optString("option"));
        if (jobj.has("deal_price")) {
            option.put("deal_price", jobj.getString("deal_price"));
        }
        if (jobj.has("retail_price")) {
            option.put("retail_price", jobj.getString("retail_price"));
        }
        option.put("quantity", jobj.optInt("quantity"));
        StringUtils.copyInt(jobj, "id", 0, option, "id");
        // The source key available_for_sale is renamed to is_available, which is the key
        // isAvailable reads, with true passed as the default.
        StringUtils.copyBoolean(jobj, "available_for_sale", true, option, "is_available");
        StringUtils.copyInt(jobj, "immediate_shipping_quantity", 0, option, "immediate_shipping_quantity");

        if (jobj.has("subscribed")) {
            option.put("subscribed", jobj.optBoolean("subscribed"));
        }

        return option;
    }

    /**
     * Mutable value holder for an icon resource id, title, optional subtitle and visibility flag.
     * The shorter constructor leaves subtitle null.
     */
    public static class Label {
        public int iconRes;
        public CharSequence title;
        public CharSequence subtitle;
        public boolean visible;

        public Label(int iconRes, CharSequence title, CharSequence subtitle, boolean visible) {
            this.iconRes = iconRes;
            this.title = title;
            this.subtitle = subtitle;
            this.visible = visible;
        }

        public Label(int iconRes, CharSequence title, boolean visible) {
            this.iconRes = iconRes;
            this.title = title;
            this.subtitle = null;
            this.visible = visible;
        }
    }

    /**
     * Requires thumbnails.h264_2000k and outputs.h264_400k to be present as JSON objects.
     * getJSONObject throws otherwise and leaves video partly filled, for example with date_ready
     * already set. isFeatured is passed as the default for the featured flag.
     */
    public static void fillVideo(JSONObject jVideo, ResponseMap video, boolean isFeatured) throws JSONException {
        Object obj;

        obj = StringUtils.copyStringAndOpt(jVideo, "status", video, "status", "date_ready");
        video.put("date_ready", obj);

        ResponseMap thumbnailMap = new ResponseMap();
        JSONObject jThumnails = jVideo.getJSONObject("thumbnails");

        ResponseMap h264_2000kMap = new ResponseMap();
        JSONObject jH264_2000k = jThumnails.getJSONObject("h264_2000k");
        obj = StringUtils.copyStringAndOpt(jH264_2000k, "url", h264_2000kMap, "url", "path");
        h264_2000kMap.put("path", obj);

        thumbnailMap.put("h264_2000k", h264_2000kMap);

        video.put("thumbnails", thumbnailMap);

        ResponseMap outputsMap = new ResponseMap();
        JSONObject jOutPuts = jVideo.getJSONObject("outputs");

        ResponseMap h264_400kMap = new ResponseMap();
        JSONObject jH264_400k = jOutPuts.getJSONObject("h264_400k");
        obj = StringUtils.copyStringAndOpt(jH264_400k, "status", h264_400kMap, "status", "url");
        h264_400kMap.put("url", obj);

        // optDouble yields NaN for a missing framerate, while the optLong fields fall back to 0.
        h264_400kMap.put("framerate", jH264_400k.optDouble("framerate"));
        h264_400kMap.put("presetid", jH264_400k.optString("presetid"));
        obj = StringUtils.putAndOpt(h264_400kMap, "height", Integer.valueOf(jH264_400k.optInt("height")), jH264_400k, "width");
        h264_400kMap.put("width", obj);

        h264_400kMap.put("durationmillis", jH264_400k.optLong("durationmillis"));

        h264_400kMap.put("filesize", jH264_400k.optLong("filesize"));
        h264_400kMap.put("key", jH264_400k.optString("key"));
        h264_400kMap.put("duration", jH264_400k.optLong("duration"));
        h264_400kMap.put("path", jH264_400k.optString("path"));
        h264_400kMap.put("id", jH264_400k.optLong("id"));
        outputsMap.put("h264_400k", h264_400kMap);

        video.put("outputs", outputsMap);

        obj = StringUtils.copyStringAndOpt(jVideo, "object_type", video, "object_type", "pending_job");
        video.put("pending_job", obj);

        obj = StringUtils.copyStringAndOpt(jVideo, "original", video, "original", "thumbnail");
        video.put("thumbnail", obj);

        StringUtils.copyBoolean(jVideo, "featured", isFeatured, video, "featured");
        video.put("object_id", jVideo.optLong("object_id"));
        video.put("owner", jVideo.optString("owner"));
        video.put("date_created", jVideo.optString("date_created"));
        video.put("id", jVideo.optLong("id"));
    }

    /**
     * Has no null checks. It expects a map built by fillVideo, where outputs and its h264_400k
     * entry always exist and url is stored as a string.
     */
    public static String getOutputUrl(ResponseMap video) {
        ResponseMap outputsMap = video.getMap("outputs");
        String url = (String) outputsMap.getMap("h264_400k").get("url");
        return url;
    }
}
