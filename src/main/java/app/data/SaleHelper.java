/*
 * Parses sale-item JSON into ResponseMap trees and offers readers for price, image, option and
 * availability fields that tolerate a null sale. fillSale copies the scalar fields, prices and
 * flags first, then the nested store, same-day delivery areas, options (through
 * OrderHelper.parseOption), images, seller, selected and shipping options, option metadata and an
 * optional video (through OrderHelper.fillVideo). The option values collected while parsing
 * options feed a fallback optionMeta group when the JSON has no option_meta. getAvailableOptionId
 * combines the availability flag, quantities and options to pick a single purchasable choice. The
 * formatted price getters pass stored strings to UserParser.formatAmount.
 */
package app.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.StringUtils;
import app.api.request.FancyApi.ResponseMap;
import app.api.request.FancyApi.ResultList;

public class SaleHelper {

    /**
     * fillSale copies each of these keys with optString, so every parsed sale carries all nine
     * keys, with missing ones stored as the empty string.
     */
    public static final String[] priceKeys = new String[]{
        "deal_price", "retail_price", "currency_type",
        "title", "start_date", "end_date", "description", "price", "total_price"
    };
    /**
     * For each key, fillSale also copies the matching _width and _height fields, so every parsed
     * image holds fifteen string entries.
     */
    public static final String[] imageKeys = new String[]{
        "image_url", "thumb_image_url_200", "thumb_image_url_310",
        "thumb_image_url_100_80", "thumb_image_url_90_square"
    };

    public static int getSaleId(ResponseMap sale) {
        if (sale == null) {
            return 0;
        }
        return sale.getInt("sale_id");
    }

    /**
     * Only the first image's image_url is used. The result is null for a null sale, a missing
     * images list or an empty one.
     */
    public static String getFirstImageUrl(ResponseMap sale) {
        String imageUrl = null;
        if (sale != null) {
            ResultList images = sale.getList("images");
            if (images != null && images.size() > 0) {
                ResponseMap img = images.get(0);
                imageUrl = (String) img.get("image_url");
            }
        }
        return imageUrl;
    }

    /**
     * Returns 0 when a sale with no options is in stock, an option id when the sale has exactly
     * one option whose option text equals the sale title ignoring case, and -1 otherwise. A
     * missing quantity counts as in stock. For example, no options and no quantity gives 0, while
     * quantity 0 gives -1. A single option {option "Blue Mug", id 17, quantity 3} on a sale titled
     * "blue mug" gives 17. Two or more options always give -1.
     */
    public static int getAvailableOptionId(ResponseMap sale) {
        if (sale == null) {
            return -1;
        }
        if (!sale.getBoolean("available_for_sale")) {
            return -1;
        }
        ResultList options = sale.getList("options");
        if (options == null || options.size() == 0) {
            if (!sale.containsKey("quantity") || sale.getInt("quantity") > 0) {
                return 0;
            }
        } else if (options.size() == 1) {
            ResponseMap option = options.get(0);
            String optionValue = null;
            if (option != null) {
                optionValue = (String) option.get("option");
            }
            if (!option.containsKey("quantity") || option.getInt("quantity") > 0) {
                if (optionValue != null && optionValue.equalsIgnoreCase(getTitle(sale))) {
                    return option.getInt("id");
                }
            }
        }
        return -1;
    }

    /**
     * Reads the camel-case key optionMeta that fillSale writes, not the JSON name option_meta.
     * This method has no null check on sale.
     */
    public static ResultList getOptionMeta(ResponseMap sale) {
        return sale.getList("optionMeta");
    }

    public static ResultList getOptions(ResponseMap sale) {
        if (sale == null) {
            return null;
        }
        return sale.getList("options");
    }

    /**
     * A retail price is returned only alongside a positive discount: retail "20.00" with discount
     * 25 is formatted, while discount 0 gives null. A blank or missing retail_price also gives
     * null.
     */
    public static String getFormattedRetailPrice(ResponseMap sale) {
        if (sale == null) {
            return null;
        }
        String value = (String) sale.get("retail_price");
        if (value == null || value.trim().length() == 0) {
            return null;
        }
        int discountPer = sale.getInt("discount_percentage");
        if (discountPer <= 0) {
            return null;
        }
        return UserParser.formatAmount(value);
    }

    /**
     * Returns -1 for a null sale; otherwise deal_price must hold a numeric string. fillSale stores
     * the empty string for a missing deal_price, and Double.parseDouble throws
     * NumberFormatException on it.
     */
    public static double getDealPriceValue(ResponseMap sale) {
        if (sale == null) {
            return -1;
        }
        String value = (String) sale.get("deal_price");
        return Double.parseDouble(value);
    }

    public static String getPriceMax(ResponseMap map) {
        return getFormattedField(map, "price_max");
    }

    public static String getPriceMin(ResponseMap map) {
        return getFormattedField(map, "price_min");
    }

    /**
     * Blank and whitespace-only values give null instead of reaching formatAmount.
     */
    public static String getFormattedMinRetailPrice(ResponseMap sale) {
        if (sale == null) {
            return null;
        }
        String value = (String) sale.get("price_min_retail");
        if (value == null || value.trim().length() == 0) {
            return null;
        }
        return UserParser.formatAmount(value);
    }

    public static String getDealPrice(ResponseMap map) {
        return getFormattedField(map, "deal_price");
    }

    public static ResponseMap getSeller(ResponseMap sale) {
        if (sale == null) {
            return null;
        }
        return sale.getMap("seller");
    }

    public static String getTitle(ResponseMap sale) {
        if (sale == null) {
            return null;
        }
        return (String) sale.get("title");
    }

    /**
     * True if either available_for_sale or available is set; a null sale counts as unavailable.
     */
    public static boolean isAnyAvailable(ResponseMap sale) {
        if (sale == null) {
            return false;
        }
        return sale.getBoolean("available_for_sale") || sale.getBoolean("available");
    }

    public static ResponseMap parseSale(JSONObject jobj) throws JSONException {
        ResponseMap result = new ResponseMap();
        fillSale(jobj, result);
        return result;
    }

    /**
     * A null jobj leaves result untouched. Otherwise sale_id is mandatory, and getInt throws
     * before anything else is written when it is missing.
     */
    public static void fillSale(JSONObject jobj, ResponseMap result) throws JSONException {
		if (jobj == null)
			return;
        result.put("sale_id", jobj.getInt("sale_id"));
        if (jobj.has("quantity")) {
            result.put("quantity", jobj.optInt("quantity"));
        }
        if (jobj.has("thing_id")) {
            result.put("thing_id", jobj.optLong("thing_id"));
        }
        if (jobj.has("cart_item_id")) {
            result.put("cart_item_id", jobj.optInt("cart_item_id"));
        }
        if (jobj.has("has_options")) {
            StringUtils.copyBoolean(jobj, "has_options", false, result, "has_options");
        }
        // Each price key is stored unconditionally, so readers see the empty string rather than a
        // missing key.
        for (int i = 0; i < priceKeys.length; i++) {
            String key = priceKeys[i];
            String value = jobj.optString(key);
            result.put(key, value);
        }

        // The range and retail-minimum prices are stored only when present. getString throws if a
        // present value cannot be read as a string.
        if (jobj.has("price_min")) {
            result.put("price_min", jobj.getString("price_min"));
        }
        if (jobj.has("price_max")) {
            result.put("price_max", jobj.getString("price_max"));
        }

        if (jobj.has("price_min_retail")) {
            result.put("price_min_retail", jobj.getString("price_min_retail"));
        }

        // The defaults passed are 0 for the immediate-shipping quantity, false for both flags and
        // -1 for the same-day hour fields.
        StringUtils.copyInt(jobj, "immediate_shipping_quantity", 0, result, "immediate_shipping_quantity");
        StringUtils.copyBoolean(jobj, "is_immediate_shipping", false, result, "is_immediate_shipping");
        StringUtils.copyBoolean(jobj, "is_sameday_delivery_item", false, result, "is_sameday_delivery_item");
        StringUtils.copyInt(jobj, "sameday_order_by", -1, result, "sameday_order_by");
        StringUtils.copyInt(jobj, "sameday_delivery_by", -1, result, "sameday_delivery_by");
        result.put("shipping_policy",
                StringUtils.copyStringAndOpt(jobj, "sameday_available_area", result, "sameday_available_area", "shipping_policy"));
        ResponseMap shippingInfo = ResponseMap.fromJson(jobj.optJSONObject("shipping_info"));
        result.put("shipping_info", shippingInfo);

        JSONObject jStore = jobj.optJSONObject("store");
        if (jStore != null) {
            ResponseMap store = StoreItemHelper.parseStore(jStore);
            result.put("store", store);
        }

        // Each delivery area must have name, order_by, delivery_by and country, because the get*
        // readers throw otherwise and abort the whole parse. The list is stored only when
        // non-empty.
        JSONArray jDeliveryAreas = jobj.optJSONArray("sameday_delivery_areas");
        if (jDeliveryAreas != null && jDeliveryAreas.length() > 0) {
            ResultList deliveryAreas = new ResultList();
            for (int i = 0; i < jDeliveryAreas.length(); i++) {
                JSONObject jDeliveryArea = jDeliveryAreas.getJSONObject(i);
                ResponseMap deliveryArea = new ResponseMap();
                deliveryArea.put("name", jDeliveryArea.getString("name"));
                deliveryArea.put("order_by", jDeliveryArea.getInt("order_by"));
                deliveryArea.put("delivery_by", jDeliveryArea.getInt("delivery_by"));
                deliveryArea.put("country", jDeliveryArea.getString("country"));
                deliveryAreas.add(deliveryArea);
            }
            result.put("sameday_delivery_areas", deliveryAreas);
        }

        // available_for_sale defaults to false, and international_shipping defaults to true.
        StringUtils.copyBoolean(jobj, "available_for_sale", false, result, "available_for_sale");
        StringUtils.copyBoolean(jobj, "international_shipping", true, result, "international_shipping");
        if (jobj.has("message")) {
            result.put("message", jobj.optString("message"));
        }
        if (jobj.has("stock_quantity")) {
            result.put("stock_quantity", jobj.optInt("stock_quantity"));
        }
        if (jobj.has("is_vanity_number_item")) {
            result.put("is_vanity_number_item", jobj.optBoolean("is_vanity_number_item"));
        }
        // Options are stored only for a non-empty array. Every option's value is collected in
        // parse order for the optionMeta fallback; optString yields the empty string for a missing
        // value, so blanks can appear.
        JSONArray jOptions = jobj.optJSONArray("options");
        ArrayList<String> optionValues = new ArrayList<String>();
        if (jOptions != null && jOptions.length() > 0) {
            ResultList options = new ResultList();
            for (int i = 0; i < jOptions.length(); i++) {
                JSONObject jOption = jOptions.getJSONObject(i);
                ResponseMap option = OrderHelper.parseOption(jOption);
                String optionVal = (String) option.get("value");
                if (optionVal != null) {
                    optionValues.add(optionVal);
                }
                options.add(option);
            }
            result.put("options", options);
        }
        // sale_item_images takes precedence over images, and either one is stored under images,
        // which getFirstImageUrl reads.
        JSONArray jImages = jobj.optJSONArray("sale_item_images");
        if (jImages == null) {
            jImages = jobj.optJSONArray("images");
        }
        if (jImages != null && jImages.length() > 0) {
            ResultList images = new ResultList();
            for (int i = 0; i < jImages.length(); i++) {
                JSONObject jImage = jImages.getJSONObject(i);
                ResponseMap image = new ResponseMap();
                for (int j = 0; j < imageKeys.length; j++) {
                    String key = imageKeys[j];
                    image.put(key, jImage.optString(key));
                    image.put(StringUtils.concat(new StringBuilder(), key, "_width"),
                            jImage.optString(key + "_width"));
                    image.put(StringUtils.concat(new StringBuilder(), key, "_height"),
                            jImage.optString(key + "_height"));
                }

                if (jImage.has("hide_on_thing")) {
                    image.put("hide_on_thing", jImage.optBoolean("hide_on_thing"));
                }
                images.add(image);
            }
            result.put("images", images);
        }
        JSONObject jSeller = jobj.optJSONObject("seller");
        if (jSeller != null) {
            ResponseMap seller = UserParser.parseUser(jSeller);
            result.put("seller", seller);
        }
        JSONObject jSelectedOption = jobj.optJSONObject("selected_option");
        if (jSelectedOption != null) {
            // The option text is preferred, and the two-argument optString falls back to the value
            // field when option is absent.
            result.put("selected_option_value", jSelectedOption.optString("option", jSelectedOption.optString("value")));
            result.put("selected_option_id", jSelectedOption.optInt("id"));
            result.put("selected_option", OrderHelper.parseOption(jSelectedOption));
        }
        JSONObject jShippingOption = jobj.optJSONObject("shipping_option");
        if (jShippingOption != null) {
            result.put("shipping_option_name", jShippingOption.optString("name"));
            result.put("shipping_option_id", jShippingOption.optInt("id"));
        }

        // optInt returns -1 for a non-numeric value such as "abc", so the check drops it. This
        // means discount_percentage is stored only when it is present and at least 0.
        if (jobj.has("discount_percentage")) {
            final int discount = jobj.optInt("discount_percentage", -1);
            if (discount >= 0) {
                result.put("discount_percentage", discount);
            }
        }

        if (jobj.has("colors") && !jobj.isNull("colors")) {
            result.put("colors", jobj.optString("colors"));
        }

        if (jobj.has("subscribed")) {
            result.put("subscribed", jobj.optBoolean("subscribed"));
        }

        // Each meta entry needs a values array. A swatch or thumbnail type also needs the nested
        // object of the same name, since getJSONObject and getJSONArray throw otherwise. Other
        // types get no info entry. The list is stored under optionMeta only when the JSON array is
        // non-empty.
        JSONArray jOptionMeta = jobj.optJSONArray("option_meta");
        ResultList optionMeta = new ResultList();
        if (jOptionMeta != null && jOptionMeta.length() > 0) {
            for (int i = 0; i < jOptionMeta.length(); i++) {
                JSONObject jMeta = jOptionMeta.getJSONObject(i);
                ResponseMap meta = new ResponseMap();
                String type = StringUtils.copyStringAndOpt(jMeta, "name", meta, "name", "type");
                meta.put("type", type);
                if (type.equals("swatch")) {
                    JSONObject jSwatch = jMeta.getJSONObject("swatch");
                    ResponseMap swatch = ResponseMap.fromJson(jSwatch);
                    meta.put("info", swatch);
                } else if (type.equals("thumbnail")) {
                    JSONObject jThumb = jMeta.getJSONObject("thumbnail");
                    ResponseMap thumb = ResponseMap.fromJson(jThumb);
                    meta.put("info", thumb);
                }

                JSONArray jValues = jMeta.getJSONArray("values");
                ArrayList<String> values = new ArrayList<String>();
                for (int j = 0; j < jValues.length(); j++) {
                    values.add(jValues.getString(j));
                }
                meta.put("values", values);
                optionMeta.add(meta);
            }
            result.put("optionMeta", optionMeta);
        } else if (optionValues.size() > 0) {
            // no option meta from the server: build a single button group from the option values
            ResponseMap meta = new ResponseMap();
            // For example, options with values S, M and L and no option_meta give one meta entry
            // named Option, of type button, with values [S, M, L]. When there are neither metas
            // nor options, optionMeta is not written.
            meta.put("name", "Option");
            meta.put("type", "button");
            meta.put("values", optionValues);
            optionMeta.add(meta);
            result.put("optionMeta", optionMeta);
        }

        // Only the video key's presence is checked. getJSONObject throws if its value is not an
        // object, and fillVideo's nested requirements then apply, with featured defaulting to
        // false.
        if (jobj.has("video")) {
            ResponseMap video = new ResponseMap();
            JSONObject jVideo = jobj.getJSONObject("video");
            OrderHelper.fillVideo(jVideo, video, false);
            result.put("video", video);
        }
    }

    /**
     * Returns null for a null map. The stored value is cast to String before formatting; fillSale
     * stores the price keys as strings, so the cast holds for maps it built.
     */
    public static String getFormattedField(ResponseMap map, String key) {
        if (map == null) {
            return null;
        }
        Object data = map.get(key);
        String value = (String) data;
        return UserParser.formatAmount(value);
    }
}
