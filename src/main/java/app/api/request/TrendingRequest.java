/*
 * Turns the "trending_items" array into result entries, each a map with "type" and "object".
 * Search items carry their text, and store items become a Store built from a map of store fields.
 * Thing items go through StoreItemHelper.parseThing, article items are passed to
 * NavigationHelper.populateArticle, and other types are skipped. Any JSON error aborts the whole
 * parse as an unchecked exception.
 */
package app.api.request;

import android.content.Context;

import app.data.AddressHelper;
import app.data.Store;
import app.data.StoreItemHelper;
import app.data.UserParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TrendingRequest extends Api.PagedRequest<Long> {


    public TrendingRequest(final Context c) {
        super(c);
    }

    @Override
    public boolean parseResponse(JSONObject json, Api.ResultList array) {
        try {
            // Entries keep the response order. An item is appended only inside its case branch, so
            // a skipped item adds nothing.
            JSONArray trending_items = json.getJSONArray("trending_items");
            for (int i = 0, count = trending_items.length(); i < count; i++) {
                JSONObject item = trending_items.getJSONObject(i);
                Api.ResponseMap res = new Api.ResponseMap();
                // getString throws when "type" is missing, which fails the whole response, not
                // just this item.
                String type = item.getString("type");
                res.put("type", type);

                if (type != null) {
                    switch (type) {
                        case "search":
                            String search_text = item.getString("text");
                            // A search item with empty text is dropped.
                            if (search_text != null && !search_text.isEmpty()) {
                                res.put("object", search_text);
                                array.add(res);
                            }
                            break;
                        case "store":
                            Object storeCompanion = Store.Companion;
                            Api.ResponseMap storeData = new Api.ResponseMap();
                            // optJSONObject yields null when "user" is absent, and that null is
                            // what parseUser receives.
                            storeData.put("seller", UserParser.parseUser(item.optJSONObject("user")));
                            // getString and get throw for a missing key, so brand_name, about,
                            // cover_image, logo_image, tagline and username are all required for a
                            // store item. tagline and username keep whatever raw JSON value they
                            // hold.
                            storeData.put("brand_name", item.getString("brand_name"));
                            storeData.put("about", item.getString("about"));
                            storeData.put("cover_image", item.getString("cover_image"));
                            storeData.put("logo_image", item.getString("logo_image"));
                            storeData.put("tagline", item.get("tagline"));
                            storeData.put("username", item.get("username"));
                            if (item.has("follow_store")) {
                                storeData.put("follow_store", item.getBoolean("follow_store"));
                            }
                            // getJSONObject throws when "address" is missing, so a store item
                            // without an address fails the parse.
                            JSONObject address = item.getJSONObject("address");
                            if (address != null) {
                                storeData.put("address", AddressHelper.parseAddress(address));
                            }
                            // num_products is preferred, with sale_item_count as the fallback
                            // under the same key. The key is left out when neither is present.
                            if (item.has("num_products")) {
                                storeData.put("num_products", item.getInt("num_products"));
                            } else if (item.has("sale_item_count")) {
                                storeData.put("num_products", item.getInt("sale_item_count"));
                            }
                            if (item.has("num_followers")) {
                                storeData.put("num_followers", item.getInt("num_followers"));
                            }
                            if (item.has("collections_count")) {
                                // Stored under num_collections, not under the response's
                                // collections_count name.
                                storeData.put("num_collections", item.getInt("collections_count"));
                            }
                            // Always put, so the Store receives an empty list when the item has no
                            // things.
                            ArrayList<Api.ResponseMap> things = new Api.ResultList();
                            if (item.has("things")) {
                                JSONArray thingArray = item.getJSONArray("things");
                                if (thingArray != null) {
                                    for (int j = 0, thingCount = thingArray.length(); j < thingCount; j++) {
                                        things.add(StoreItemHelper.parseThing(thingArray.getJSONObject(j)));
                                    }
                                }
                            }
                            storeData.put("things", things);
                            Store store = new Store(storeData);
                            res.put("object", store);
                            array.add(res);
                            break;
                        case "thing":
                            // The whole item, including its type field, is handed to parseThing.
                            Api.ResponseMap thing = StoreItemHelper.parseThing(item);
                            res.put("object", thing);
                            array.add(res);
                            break;
                        case "article":
                            Api.ResponseMap article = new Api.ResponseMap();

                            // The article map starts empty and holds only what populateArticle
                            // adds from the item.
                            a.g.a.b.d.l.u.NavigationHelper.populateArticle(item, article);

                            res.put("object", article);
                            array.add(res);

                            break;
                        default:
                            break;
                    }
                }
            }

            return true;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public String getUrl() {
        return "https://api.shop.example/v1/trending_items";
    }

    @Override
    public String getQuery() {
        return "?thumbnail=100";
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
