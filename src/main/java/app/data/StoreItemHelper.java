/*
 * Turns server JSON for stores and their items into FancyApi.ResponseMap trees and reads fields
 * back out of those maps. parseStore fills a store map and parses each entry of its things array
 * through parseThing and populateThing, which in turn hand sales to SaleHelper and store users to
 * UserParser. The getters share key names with the parsers, so a key renamed on one side must be
 * renamed on the other; for example, the server's fancybox_tiered is stored as fancybox_packages.
 * Follow state lives under follow_store in the store map and is also pushed into
 * FlagUpdater.statusUpdater, and followStore sends a change to the server and writes the returned
 * flag back.
 */
package app.data;

import android.content.Context;

import app.api.request.FancyApi;
import app.feed2.FlagUpdater;
import app.feed2.ItemCallback;

import com.zallavia.app.network.NetworkData;

import java.util.ArrayList;
import java.util.HashMap;

import app.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The getters cast untyped map values and raw lists, which is why unchecked warnings are silenced
 * for the whole class.
 */
@SuppressWarnings("unchecked")
public class StoreItemHelper
{
    /**
     * Writes under follow_store, the same key that isFollowing reads and populateStore fills; a
     * null map is ignored instead of throwing.
     */
    public static void setFollowStore(FancyApi.ResponseMap storeItem, boolean follow)
    {
        if ( storeItem == null )
            return;

        storeItem.put("follow_store", follow);
    }

    /**
     * Wraps populateThing around a fresh map. A JSONException from a required field such as the id
     * propagates, so inside populateStore one malformed thing fails the whole store parse.
     */
    public static FancyApi.ResponseMap parseThing(JSONObject groupJson) throws JSONException
    {
        FancyApi.ResponseMap thing = new FancyApi.ResponseMap();
        populateThing(groupJson, thing);
        return thing;
    }

    /**
     * Returns 0 for a null map; otherwise reads thing_id, which populateThing always writes, from
     * either id or thing_id.
     */
    public static long getThingId(FancyApi.ResponseMap storeItem)
    {
        if ( storeItem == null )
            return 0;

        return storeItem.getLong("thing_id");
    }

    /**
     * Null-safe for the map, but like the other String getters here, a non-String value under the
     * key makes the cast throw ClassCastException instead of returning null.
     */
    public static String getImageUrl(FancyApi.ResponseMap storeItem)
    {
        if ( storeItem == null )
            return null;

        return ((String)storeItem.get("image_url"));
    }

    public static String getLogoImage(FancyApi.ResponseMap storeItem)
    {
        if ( storeItem == null )
            return null;

        return ((String)storeItem.get("logo_image"));
    }

    /**
     * Returns the first parsed sale, or null when the map is null or has no sales; populateThing
     * stores sales only for a non-empty JSON array, so a missing list is the usual no-sale case.
     */
    public static FancyApi.ResponseMap getFirstSale(FancyApi.ResponseMap storeItem){
        if ( storeItem == null )
            return null;

        ArrayList sales = storeItem.getList("sales");
        if(sales == null || sales.size() == 0)
            return null;

        return (FancyApi.ResponseMap) sales.get(0);
    }

    /**
     * The checks run in a fixed order that settles overlaps: vanity_number wins over sales, and
     * sales win over fancy_gift_card. E.g. an item with two sales and fancy_gift_card true yields
     * PRODUCT, while the same item with vanity_number true yields VANITY_NUMBER. A null map is
     * reported as PRODUCT, and only PRODUCT, VANITY_NUMBER, GIFT_CARD and NOT_FOR_SALE can come
     * back from here.
     */
    public static ProductType getSaleType(FancyApi.ResponseMap storeItem){
        if(storeItem == null){
            return ProductType.PRODUCT;
        }

        ArrayList sales = storeItem.getList("sales");
        storeItem.getList("fancybox_packages");

        if(storeItem.getBoolean("vanity_number")){
            return ProductType.VANITY_NUMBER;
        }

        if(sales != null && sales.size() > 0){
            return ProductType.PRODUCT;
        }

        if(storeItem.getBoolean("fancy_gift_card")){
            return ProductType.GIFT_CARD;
        }

        // Reached when there is no vanity flag, no sale and no gift-card flag.
        return ProductType.NOT_FOR_SALE;
    }

    /**
     * Goes through the nested user map that populateStore stores; thing maps built by
     * populateThing keep the user id flat under user_id, which this method does not read. With no
     * user map the result is 0.
     */
    public static int getUserId(FancyApi.ResponseMap storeItem)
    {
        FancyApi.ResponseMap user = getUser(storeItem);
        if ( user == null )
            return 0;

        return UserParser.getUserId(user);
    }
    /**
     * Counts the things list that populateStore stores only for a non-empty JSON array, so a store
     * without things reports 0.
     */
    public static int getThingCount(FancyApi.ResponseMap storeItem)
    {
        if ( storeItem == null )
            return 0;

        // The cast expects the FancyApi.ResultList type that populateStore stores under things.
        FancyApi.ResultList things = (FancyApi.ResultList)storeItem.get("things");
        if ( things != null )
            return things.size();
        return 0;
    }

    public static String getName(FancyApi.ResponseMap storeItem)
    {
        if ( storeItem == null )
            return null;

        return (String)storeItem.get("name");
    }

    /**
     * Returns the user map parsed by UserParser in populateStore; getUserId and the tracking call
     * in followStore both read the user through here.
     */
    public static FancyApi.ResponseMap getUser(FancyApi.ResponseMap storeItem)
    {
        if ( storeItem == null )
            return null;

        return storeItem.getMap("user");
    }

    /**
     * Expects a non-null map, unlike most getters here. Prefers the item's own video_cover map and
     * otherwise falls back to the video map of the first sale; with neither a cover nor any sale
     * the result is null.
     */
    public static FancyApi.ResponseMap getVideoCover(FancyApi.ResponseMap storeItem)
    {
        FancyApi.ResponseMap video = storeItem.getMap("video_cover");

        if ( video != null )
            return video;

        // Reads sales as the ResultList that populateThing stores, so element 0 comes back already
        // typed as a response map.
        FancyApi.ResultList sales = (FancyApi.ResultList)storeItem.get("sales");
        if ( sales != null && sales.size() > 0 )
        {
            FancyApi.ResponseMap sale = sales.get(0);
            video = sale.getMap("video");
        }
        return video;
    }

    /**
     * Reads the raw video_url string, which populateThing copies only when the JSON value is
     * present and not null; there is no null guard on the map here.
     */
    public static String getVideoUrl(FancyApi.ResponseMap storeItem)
    {
        return ((String)storeItem.get("video_url"));
    }

    /**
     * True if any of three sources exists: video_cover, the first sale's video, or a video_url
     * string, so an item that has only a URL still counts as having video.
     */
    public static boolean hasVideo(FancyApi.ResponseMap storeItem)
    {
        return (getVideoCover(storeItem) != null || ((String)storeItem.get("video_url")) != null);
    }

    /**
     * Reads the flag written by populateStore or setFollowStore; a null map counts as not
     * following.
     */
    public static boolean isFollowing(FancyApi.ResponseMap storeItem)
    {
        if ( storeItem == null )
            return false;

        return storeItem.getBoolean("follow_store");
    }

    /**
     * Bounds-checked: a negative index, an index at or past the size, or a missing list all give
     * null. E.g. with 3 things, index 2 returns the last thing and index 3 returns null.
     */
    public static FancyApi.ResponseMap getThing(FancyApi.ResponseMap storeItem, int index)
    {
        if ( storeItem == null )
            return null;

        FancyApi.ResultList things = (FancyApi.ResultList)storeItem.get("things");
        return ( things != null && index >= 0 && index < things.size() ) ? things.get(index) : null;
    }

    /**
     * Fills object in place from one thing's JSON, so keys already in object that the JSON lacks
     * keep their old values. Some fields are read with throwing getters, for example the id and,
     * when a user object is present, its id and username, while most others use opt getters with
     * fallbacks.
     */
    public static void populateThing(JSONObject json, FancyApi.ResponseMap object) throws JSONException
    {
        // The id key takes precedence over thing_id; if neither exists, getLong throws, so every
        // thing that parses carries thing_id.
        if ( json.has("id") )
            object.put("thing_id", json.getLong("id"));
        else
            object.put("thing_id", json.getLong("thing_id"));

        object.put("image", StringUtils.copyString(json, "name", object, "name", "image_url"));
        object.put("url", StringUtils.copyString(json, "image_url", object, "image_url", "url"));
        object.put("url_str", json.optString("url"));
        object.put("fancys", StringUtils.copyInteger(object, "num_comments",
                json.optInt("num_comments"), json, "fancys"));
        object.put("where_to_buy", json.optString("more_info_url", null));
        StringUtils.copyBoolean(json, "sponsored", false, object, "sponsored");

        // Checking both has and isNull keeps JSON null values out of the map, so later getters
        // find the key absent.
        if (json.has("more_info_url") && !json.isNull("more_info_url")) {
            object.put("more_info_url", json.optString("more_info_url", null));
        }

        if (json.has("buy_url") && !json.isNull("buy_url")) {
            object.put("buy_url", json.optString("buy_url", null));
        }

        if (json.has("note") && !json.isNull("note")) {
            object.put("note", json.optString("note", ""));
        }

        if (json.has("video_url") && !json.isNull("video_url")) {
            object.put("video_url", json.optString("video_url", ""));
        }

        // Builds a fresh video map through OrderHelper.fillVideo whenever the key exists;
        // getVideoCover then returns this map ahead of any sale video.
        if(json.has("video_cover")){
            JSONObject videoCover = json.optJSONObject("video_cover");
            FancyApi.ResponseMap video = new FancyApi.ResponseMap();
            OrderHelper.fillVideo(videoCover, video, true);
            object.put("video_cover", video);
        }

        // The server key carries an apostrophe; the map stores the flag under fancyd.
        StringUtils.copyBoolean(json, "fancy'd", false, object, "fancyd");
        object.put("thumb_image_url", StringUtils.copyString(json, "category",
                object, "category", "thumb_image_url"));

        if ( json.has("thumb_image_url_width") )
            object.put("thumb_image_url_width", json.optInt("thumb_image_url_width"));

        object.put("type", StringUtils.copyString(json, "date_created", object, "date_created", "type"));

        // Each sized thumbnail and its dimensions are handled only when that size's URL key is
        // present, so a missing size adds nothing here.
        if ( json.has("thumb_image_url_200") )
        {
            object.put("thumb_image_url_200", json.optString("thumb_image_url_200", null));
            object.put("thumb_image_url_200_height", StringUtils.copyInteger(object, "thumb_image_url_200_width",
                    json.optInt("thumb_image_url_200_width"), json, "thumb_image_url_200_height"));
        }

        if ( json.has("thumb_image_url_310") )
        {
            object.put("thumb_image_url_310", json.optString("thumb_image_url_310", null));
            object.put("thumb_image_url_310_height", StringUtils.copyInteger(object, "thumb_image_url_310_width",
                    json.optInt("thumb_image_url_310_width"), json, "thumb_image_url_310_height"));
        }

        if ( json.has("image_url_1280") )
        {
            object.put("image_url_1280", json.optString("image_url_1280", null));
            object.put("image_url_1280_height", StringUtils.copyInteger(object, "image_url_1280_width",
                    json.optInt("image_url_1280_width"), json, "image_url_1280_height"));
        }

        StringUtils.copyInt(json, "image_url_height", 0, object, "image_url_height");
        StringUtils.copyInt(json, "image_url_width", 0, object, "image_url_width");

        StringUtils.copyBoolean(json, "fancy_gift_card", false, object, "fancy_gift_card");
        // Unlike fancy_gift_card just above, which is always passed to copyBoolean with a fallback
        // of false, vanity_number is handed over only when the JSON has the key.
        if ( json.has("vanity_number") )
        {
            StringUtils.copyBoolean(json, "vanity_number", false, object, "vanity_number");
        }
        if(json.has("description")){
            object.put("description", json.optString("description"));
        }
        if(json.has("cover_image")){
            JSONObject cover_image = json.optJSONObject("cover_image");
            object.put("cover_image_url", cover_image.getString("url"));
        }

        if(json.has("title")){
            object.put("title", json.optString("title"));
        }

        if(json.has("tagline")){
            object.put("tagline", json.optString("tagline"));
        }

        if(json.has("content")){
            object.put("content", json.optString("content"));
        }

        if(json.has("next_cursor")){
            object.put("next_cursor", json.optInt("next_cursor"));
        }

        if(json.has("view_count")){
            object.put("view_count", json.optInt("view_count"));
        }

        if(json.has("action_button")){
            object.put("action_button", json.optString("action_button"));
        }

        // Whenever the JSON has url, this overwrites the url value put near the top of the method,
        // so the raw string from the JSON is what stays.
        if(json.has("url")){
            object.put("url", json.optString("url"));
        }

        if(json.has("date_created")){
            object.put("date_created", json.optString("date_created"));
        }

        if(json.has("date_published")){
            object.put("date_published", json.optString("date_published"));
        }

        // With a user object the thing gets flat user_* keys; without one it is marked is_private
        // true instead, a key the user branch never writes, because that branch writes
        // user_is_private.
        if ( json.has("user") )
        {
            JSONObject user = json.getJSONObject("user");
            object.put("user_id", user.getInt("id"));
            object.put("username", user.getString("username"));
            object.put("user_original_image", StringUtils.copyString(user, "image_url",
                    object, "user_image", "original_image_url"));
            object.put("user_fullname", user.optString("fullname"));
            StringUtils.copyBoolean(user, "following", false, object, "user_following");
            StringUtils.copyBoolean(user, "is_private", false, object, "user_is_private");
        }
        else
            object.put("is_private", true);

        // sale items
        JSONArray sales = json.optJSONArray("sales");
        // Sales are stored only for a non-empty array, so an empty array and a missing one look
        // the same to getFirstSale and getSaleType.
        if ( sales != null && sales.length() > 0 )
        {
            FancyApi.ResultList resultList = new FancyApi.ResultList();
            for ( int i=0; i<sales.length(); i++ )
                resultList.add(SaleHelper.parseSale(sales.getJSONObject(i)));
            object.put("sales", resultList);
        }

        // related sale items
        JSONArray relatedSales = json.optJSONArray("related_sale_items");
        // Related sales go through the same SaleHelper.parseSale as sales but live under a
        // separate key that none of the getters here read.
        if ( relatedSales != null && relatedSales.length() > 0 )
        {
            FancyApi.ResultList resultList = new FancyApi.ResultList();
            for ( int i=0; i<relatedSales.length(); i++ )
                resultList.add(SaleHelper.parseSale(relatedSales.getJSONObject(i)));
            object.put("related_sale_items", resultList);
        }

        //external
        JSONObject external = json.optJSONObject("external");
        // Only the expedia and apps entries of external are read; any other entry is ignored.
        if(external != null)
        {
            //expedia
            if(external.has("expedia"))
            {
                // expedia may arrive as one object or as an array, and for an array only index 0
                // is used.
                Object expediaObject = external.get("expedia");
                JSONObject expedia = null;
                if(expediaObject instanceof JSONObject)
                {
                    expedia = (JSONObject) expediaObject;
                }
                else if(expediaObject instanceof JSONArray)
                {
                    //use first
                    expedia = ((JSONArray)expediaObject).getJSONObject(0);
                }

                if(expedia != null)
                {
                    JSONObject hotel = expedia.optJSONObject("hotel");
                    FancyApi.ResponseMap expediaMap = new FancyApi.ResponseMap();
                    StringUtils.copyInt(expedia, "external_api_id", -1, expediaMap, "external_api_id");
                    expediaMap.put("external_param2", StringUtils.copyString(expedia, "parameter1", expediaMap, "external_param1", "parameter2"));
                    if(hotel != null)
                    {
                        expediaMap.put("hotelid", hotel.optInt("hotelId"));
                        expediaMap.put("name", hotel.optString("name"));
                        // lowRate is stored as a two-decimal string only when it is positive, so
                        // the 0.0 fallback for a missing or non-numeric rate adds no key. E.g.
                        // 129.5 is formatted as 129.50 in an English locale.
                        double lowRate = hotel.optDouble("lowRate", 0.0);
                        if ( lowRate > 0 )
                            expediaMap.put("lowRate", String.format("%.2f", lowRate));
                    }

                    // Adds a description key from overwrite, which is null when overwrite has no
                    // description.
                    JSONObject overwrite = expedia.optJSONObject("overwrite");
                    if(overwrite != null)
                    {
                        expediaMap.put("description", overwrite.optString("description", null));
                    }

                    object.put("expedia", expediaMap);
                }
            }

            //apps
            if(external.has("apps"))
            {
                // apps may be one object or an array. Only an entry whose parameter2 is android or
                // google_play is kept, and in an array the first such entry wins. parameter2 is
                // read with getString, so an entry without it throws JSONException.
                Object apps = external.get("apps");
                JSONObject app = null;
                if(apps instanceof JSONObject)
                {
                    JSONObject appJson = (JSONObject) apps;
                    String source = appJson.getString("parameter2");
                    if ("android".equals(source) || "google_play".equals(source)) {
                        app = appJson;
                    }
                }
                if(apps instanceof JSONArray)
                {
                    JSONArray appArray = (JSONArray)apps;
                    for(int i = 0; i < appArray.length(); i++)
                    {
                        JSONObject appJson = appArray.getJSONObject(i);
                        String source = appJson.getString("parameter2");
                        if ("android".equals(source) || "google_play".equals(source)) {
                            app = appJson;
                            break;
                        }
                    }
                }

                if(app != null)
                {
                    // The matching entry's parameter1 becomes app_url and is stored with its
                    // external_api_id, which falls back to -1, as a small map under app.
                    String param1 = app.optString("parameter1");
                    int id = app.optInt("external_api_id", -1);

                    if ( param1 != null ) {
                        HashMap<String, Object> map = new FancyApi.ResponseMap();
                        map.put("app_url", param1);
                        map.put("external_api_id", id);
                        object.put("app", map);
                    }
                }
            }
        }

        // users who fancy'd
        JSONArray fancydUsers = json.optJSONArray("fancyd_users");
        // Unlike sales, this list is stored even when the array is empty, so its presence does not
        // imply that any users exist.
        if ( fancydUsers != null )
        {
            FancyApi.ResultList resultList = new FancyApi.ResultList();
            for (int i = 0; i < fancydUsers.length(); i++)
            {
                JSONObject fancyd = fancydUsers.getJSONObject(i);
                FancyApi.ResponseMap fancydTag = new FancyApi.ResponseMap();
                fancydTag.put("id", fancyd.getInt("id"));
                fancydTag.put("username", fancyd.getString("username"));
                fancydTag.put("image_url", StringUtils.copyString(fancyd, "fullname", fancydTag,
                        "fullname", "image_url"));
                fancydTag.put("original_image_url", fancyd.optString("original_image_url", ""));
                resultList.add(fancydTag);
            }
            object.put("fancyd_users", resultList);
        }

        //fancybox packages
        JSONArray fancybox_packages = json.optJSONArray("fancybox_tiered");
        if( fancybox_packages != null && fancybox_packages.length() > 0){
            FancyApi.ResultList resultList = new FancyApi.ResultList();
            for( int i=0; i<fancybox_packages.length(); i++){
                JSONObject fancybox = fancybox_packages.getJSONObject(i);
                FancyApi.ResponseMap fancyboxTag = new FancyApi.ResponseMap();
                StringUtils.copyBoolean(fancybox, "is_default", false, fancyboxTag, "is_default");
                fancyboxTag.put("price", fancybox.optString("price"));
                fancyboxTag.put("sale_item_id", StringUtils.copyInteger(fancyboxTag,
                        "seller_id", fancybox.optInt("seller_id"), fancybox, "sale_item_id"));
                fancyboxTag.put("discount_rate", fancybox.optString("discount_rate"));
                fancyboxTag.put("label", fancybox.optString("label", null));
                // A package without a month value gets 1.
                StringUtils.copyInt(fancybox, "month", 1, fancyboxTag, "month" );
                resultList.add(fancyboxTag);
            }
            object.put("fancybox_packages", resultList);
        }

        // Each category needs key, name and id; if one is missing, JSONException is thrown and the
        // whole parse is aborted.
        JSONArray fancybox_categories = json.optJSONArray("fancybox_categories");
        if( fancybox_categories != null && fancybox_categories.length() > 0){
            FancyApi.ResultList resultList = new FancyApi.ResultList();
            for( int i=0; i < fancybox_categories.length(); i++ ){
                JSONObject fancybox = fancybox_categories.getJSONObject(i);
                FancyApi.ResponseMap fancyboxTag = new FancyApi.ResponseMap();
                fancyboxTag.put("key", fancybox.getString("key"));
                fancyboxTag.put("name", fancybox.getString("name"));
                fancyboxTag.put("id", fancybox.getInt("id"));
                resultList.add(fancyboxTag);
            }
            object.put("fancybox_categories", resultList);
        }
    }

    /**
     * Wraps populateStore around a fresh map; parsing also writes FlagUpdater.statusUpdater as a
     * side effect.
     */
    public static FancyApi.ResponseMap parseStore( JSONObject storeJson ) throws JSONException
    {
        FancyApi.ResponseMap object = new FancyApi.ResponseMap();
        populateStore(storeJson, object);
        return object;
    }

    /**
     * Copies store fields that are present and not null, renaming collections_count to
     * num_collections and sale_item_count to num_products, then nests the parsed user, address and
     * things. The user must be parsed before follow_store, because the follow flag is recorded in
     * FlagUpdater.statusUpdater under that user's id.
     */
    public static void populateStore(JSONObject json, FancyApi.ResponseMap object) throws JSONException
    {
        int userId = 0;

        // In org.json, isNull is also true for a missing key, so each check skips both absent and
        // null fields.
        if (!json.isNull("username"))
            object.put("username", json.optString("username", null));

        if (!json.isNull("about"))
            object.put("about", json.optString("about", null));

        if (!json.isNull("tagline"))
            object.put("tagline", json.optString("tagline"));

        if (!json.isNull("brand_name"))
            object.put("brand_name", json.optString("brand_name"));

        if (!json.isNull("logo_image"))
            object.put("logo_image", json.optString("logo_image"));

        if (!json.isNull("cover_image"))
            object.put("cover_image", json.optString("cover_image"));

        if (!json.isNull("website_url"))
            object.put("website_url", json.optString("website_url"));

        if (!json.isNull("collections_count"))
            object.put("num_collections", json.optInt("collections_count"));

        if (!json.isNull("num_followers"))
            object.put("num_followers", json.optInt("num_followers"));

        if (!json.isNull("sale_item_count"))
            object.put("num_products", json.optInt("sale_item_count"));

        if ( json.has("user") )
        {
            FancyApi.ResponseMap user = UserParser.parseUser(json.getJSONObject("user"));
            object.put("user", user);
            // Stays 0 when the JSON has no user, and with 0 the follow flag is not recorded below.
            userId = UserParser.getUserId(user);
        }
        if ( json.has("address") )
        {
            object.put("address", AddressHelper.parseAddress(json.getJSONObject("address")));
        }

        // Each thing goes through parseThing. If one thing is malformed, the exception leaves
        // object partly filled, because the fields above are already written.
        JSONArray things = json.optJSONArray("things");
        if ( things != null && things.length() > 0 )
        {
            FancyApi.ResultList thingObjects = new FancyApi.ResultList();
            for ( int i=0; i<things.length(); i++ )
            {
                FancyApi.ResponseMap thing = parseThing(things.getJSONObject(i));
                thingObjects.add(thing);
            }
            object.put("things", thingObjects);
        }
        // When the server sends the flag, it is stored and, for a user id above 0, also recorded
        // in statusUpdater; when it is absent or null, the map is handed to statusUpdater.update,
        // and this method writes no follow_store key itself.
        if (!json.isNull("follow_store")) {
            boolean following = json.optBoolean("follow_store");
            object.put("follow_store", following);
            if(userId > 0) {
                FlagUpdater.statusUpdater.put(userId, following);
            }
        } else {
            FlagUpdater.statusUpdater.update(object);
        }
    }

    /**
     * Sends a follow or unfollow for the store's user id, taken from the nested user map (0 if
     * there is none). On success the server's follow flag, not the requested one, is written into
     * item; on error item reaches onComplete unchanged; on cancel onComplete is not called.
     */
    public static void followStore(final Context ctx, final FancyApi.ResponseMap item, boolean follow, final ItemCallback onComplete)
    {
        final int userId = getUserId(item);

        final FancyApi.FollowSeller request = new FancyApi.FollowSeller(ctx, userId, follow);
        request.start(new FancyApi.ApiListener(){

            @Override
            public void onResult(FancyApi.ResponseMap response) {
                // Trusting the response rather than the follow argument keeps item in line with
                // the server if the two differ.
                boolean followed = response.getBoolean("follow");
                setFollowStore(item, followed);
                if(onComplete != null)
                    onComplete.accept(item);
            }

            @Override
            public void onError(String error) {
                if(onComplete != null)
                    onComplete.accept(item);
            }

            @Override
            public void onCancel() {
            }
        });

        // The tracking event is sent only for follow requests, after start is called, and it does
        // not depend on the request's outcome.
        if ( follow )
        {
            // store follow event
            NetworkData.trackEvent(ctx, "Follow Store", "store", UserParser.getUsername(StoreItemHelper.getUser(item)));
        }
    }

    /**
     * Reads the brand name copied by populateStore; null for a null map or when the JSON had no
     * non-null brand_name.
     */
    public static String getBrandName(FancyApi.ResponseMap storeItem) {
        if ( storeItem == null )
            return null;

        return ((String)storeItem.get("brand_name"));
    }

    /**
     * This is the store's cover string from populateStore; populateThing stores a thing's cover
     * under cover_image_url instead.
     */
    public static String getCoverImage(FancyApi.ResponseMap storeItem) {
        if ( storeItem == null )
            return null;

        return ((String)storeItem.get("cover_image"));
    }
}
