/*
 * Collects static helpers for user data, prices, animations and small language utilities.
 * fillUserFromJson and parseUserSummary turn server JSON into ResponseMap entries under fixed
 * keys, and the null-tolerant getters further down read those same keys back, such as user_id,
 * image_url, bio and things. The price helpers all build on formatNumber, and the margin
 * animations go through animateViewTranslation and getMargin. Two request builders first update a
 * cached feed item and then start a FancyApi call, leaving the server answer to the callback they
 * install. The class has no fields; methods share state only through the maps, views and
 * FeedSource passed in, plus FlagUpdater.followingUpdater, which fillUserFromJson writes.
 */
package app.data;

import app.feed2.FeedSource;
import app.feed2.FlagUpdater;
import app.feed2.ItemCallback;
import app.api.request.FancyApi;
import app.api.request.FancyApi.ApiRequest;
import app.api.request.FancyApi.ResponseMap;
import app.api.request.FancyApi.ResultList;
import app.api.request.NoOpCallback;
import app.api.request.ThingSyncCallback;
import app.api.request.TimelineCallback;
import app.ui.util.AnimationCallbackAdapter;
import app.ui.util.AnimationCallbacks;
import app.ui.util.AnimationEndListener;
import app.ui.util.AlphaValueAnimation;
import app.ui.util.AppPreferences;
import app.ui.util.CallbackRunnable;
import app.ui.util.DrawableTintRunnable;
import app.ui.util.EditTextWatcher;
import app.ui.util.FadeAnimation;
import app.ui.util.HideAndNotifyListener;
import app.ui.util.HideOnAnimationEnd;
import app.ui.util.ImageTintOnLayout;
import app.ui.util.MarginAnimation;
import app.ui.util.RevealRunnable;
import app.ui.util.ResizeAnimation;
import app.ui.util.SizeMorphAnimation;
import app.ui.util.TransitionRunnable;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

import com.crashlytics.android.core.CrashlyticsPinningInfoProvider;
import com.zallavia.app.network.NetworkData;
import com.zallavia.app.widgets.FancyEditText;

import io.fabric.sdk.android.services.common.ExecutorUtils;
import io.fabric.sdk.android.services.network.PinningTrustManager;
import io.fabric.sdk.android.services.network.SystemKeyStore;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.StringUtils;

public class UserParser {
    /**
     * Hides the error label and clears its text while setting its colour back to red for the next
     * error, then removes the field's highlighted border and its text-changed listener;
     * resetEditText repeats the last two steps without a label.
     */
    public static void resetFieldError(TextView textView, FancyEditText fancyEditText) {
        textView.setVisibility(View.GONE);
        textView.setTextColor(Color.RED);
        textView.setText("");
        fancyEditText.setBorderHighlighted(false);
        fancyEditText.setOnTextChangedListener(null);
    }

    /**
     * Builds and starts a request that replaces the lists of thing thingId with the names in
     * values, sent as one comma-separated string of quoted names. For example ["a", "b\"c"] is
     * sent as lists:"a","b""c". The feed is used only for its Context, and the request is already
     * started with a NoOpCallback when it is returned.
     */
    public static FancyApi.ApiRequest createUpdateListsRequest(FeedSource feed, long thingId, ArrayList values) {
        String listName;
        Context context = feed.getContext();
        FancyApi.FancyThing fancyTask = new FancyApi.FancyThing(context);
        fancyTask.isFancy = true;
        fancyTask.includeLists = false;
        fancyTask.url = "https://api.shop.example/v1/things/update_lists";
        StringBuilder toAdd = new StringBuilder();
        // Non-String values are sent through their toString(), so numbers or other objects become
        // list names as printed.
        for (Iterator it = values.iterator(); it.hasNext(); ) {
            Object value = it.next();
            if (value instanceof String) {
                listName = (String) value;
            } else {
                listName = value.toString();
            }
            // The comma goes before every name except the first, so no separator trails the last
            // one.
            if (toAdd.length() > 0) {
                toAdd.append(",");
            }
            // Quotes inside a list name are doubled
            if (listName.contains("\"")) {
                listName = listName.replace("\"", "\"\"");
            }
            // The quotes are added after the doubling above, so an embedded quote can't end the
            // name early.
            toAdd.append('\"');
            toAdd.append(listName);
            toAdd.append('\"');
        }
        // Params are "key:value" strings; thingId is written as a decimal long and the list string
        // is appended after "lists:" as it stands.
        fancyTask.params = new String[]{"thing_id:" + thingId, "lists:" + toAdd.toString()};
        fancyTask.start(new NoOpCallback());
        return fancyTask;
    }

    /**
     * A null map is ignored instead of failing, so callers can pass a user that has not been
     * loaded; toggleFollow uses this to store the server's answer.
     */
    public static void setFollowing(FancyApi.ResponseMap map, boolean following) {
        if (map == null) {
            return;
        }
        map.put("following", following);
    }

    /**
     * Copies a user JSON object into map under fixed keys. Only id and username are required:
     * getInt and getString throw JSONException when they are missing. The follow flag is recorded
     * in FlagUpdater.followingUpdater before anything is put into map, so a failure on a later
     * required field still leaves that flag updated. Most optional text fields that are missing
     * become "" through optString.
     */
    public static void fillUserFromJson(JSONObject json, FancyApi.ResponseMap map) throws JSONException {
        int id = json.getInt("id");
        boolean following = json.optBoolean("following", false);
        boolean followed = json.optBoolean("followed", false);
        FlagUpdater.followingUpdater.put(id, following);
        // The id is stored under both id and user_id; getUserId and isCurrentUser read user_id.
        map.put("id", id);
        map.put("user_id", id);
        map.put("username", json.getString("username"));
        map.put("fullname", json.optString("fullname"));
        map.put("bio", StringUtils.copyStringField(json, "web", map, "web", "bio"));
        StringUtils.putOptBoolean(json, "enhanced_bio", false, map, "enhanced_bio");
        map.put("twitter", json.optString("twitter"));
        // The num_* counts pass through nested StringUtils.optCountOr calls, innermost
        // num_collection first and num_owns last, and the outermost result is what is stored under
        // rank.
        map.put("rank", StringUtils.optCountOr(map, "num_owns", StringUtils.optCountOr(map, "num_wants", StringUtils.optCountOr(map, "num_activities", StringUtils.optCountOr(map, "num_added", StringUtils.optCountOr(map, "num_invitations", StringUtils.optCountOr(map, "num_promotions", StringUtils.optCountOr(map, "num_lists", StringUtils.optCountOr(map, "num_followers", StringUtils.optCountOr(map, "num_following_store", StringUtils.optCountOr(map, "num_following", StringUtils.optCountOr(map, "num_collection", Integer.valueOf(json.optInt("num_collection")), json, "num_following"), json, "num_following_store"), json, "num_followers"), json, "num_lists"), json, "num_promotions"), json, "num_invitations"), json, "num_added"), json, "num_activities"), json, "num_wants"), json, "num_owns"), json, "rank"));
        map.put("image_url", json.optString("image_url"));
        map.put("original_image_url", json.optString("original_image_url", ""));
        map.put("following", following);
        map.put("followed", followed);
        StringUtils.putOptBoolean(json, "is_private", false, map, "is_private");
        // enable_category_list is written only when the key exists, so a user without it keeps no
        // entry at all instead of a default.
        if (json.has("enable_category_list")) {
            StringUtils.putOptBoolean(json, "enable_category_list", true, map, "enable_category_list");
        }
        map.put("email", json.optString("email"));
        // Skipping JSON null matters because optString would turn it into the text "null".
        if (json.has("birthday") && !json.isNull("birthday")) {
            map.put("birthday", json.optString("birthday"));
        }
        String location = json.optString("location", null);
        // optString returns the text "null" for a JSON null, so that text is turned back into a
        // real null before storing.
        if ("null".equals(location)) {
            location = null;
        }
        map.put("location", location);
        map.put("gender", json.optString("gender", null));
        StringUtils.putOptBoolean(json, "is_verified", false, map, "is_verified");
        // A missing allow_message becomes "none", not "".
        map.put("allow_message", json.optString("allow_message", "none"));
        StringUtils.putOptBoolean(json, "messages_permission", false, map, "messages_permission");
        StringUtils.putOptBoolean(json, "is_blocked", false, map, "is_blocked");
        StringUtils.putOptBoolean(json, "has_password", true, map, "has_password");
        // The JSON key and the map key are spelled differently; readers of the map must use
        // subscribed_to_newsletter.
        StringUtils.putOptBoolean(json, "subcribed_to_newsletter", false, map, "subscribed_to_newsletter");
        // The four timeline flags are copied only when the object exists; a flag missing inside it
        // is stored as false.
        JSONObject timeline = json.optJSONObject("timeline");
        if (timeline != null) {
            map.put("featured_items", Boolean.valueOf(timeline.optBoolean("featured_items")));
            map.put("re-fancied_things", Boolean.valueOf(timeline.optBoolean("re-fancied_things")));
            map.put("people_you_follow", Boolean.valueOf(timeline.optBoolean("people_you_follow")));
            map.put("shown_to_you", Boolean.valueOf(timeline.optBoolean("shown_to_you")));
        }
        // Each account field becomes a flat key "accounts.<name>", and a missing string inside
        // accounts becomes "".
        JSONObject accounts = json.optJSONObject("accounts");
        if (accounts != null) {
            map.put("accounts.twitter", accounts.optString("twitter"));
            map.put("accounts.sendToTwitter", Boolean.valueOf(accounts.optBoolean("sendToTwitter")));
            map.put("accounts.facebook", accounts.optString("facebook"));
            map.put("accounts.sendToFacebook", Boolean.valueOf(accounts.optBoolean("sendToFacebook")));
            map.put("accounts.twitterToken", accounts.optString("twitter_token"));
            // Two keys are written per provider, for example google gives accounts.google and
            // accounts.googleDisplayName.
            for (String provider : new String[]{"google", "weibo", "renren", "VK"}) {
                String displayNameKey = provider + "DisplayName";
                map.put("accounts." + provider, accounts.optString(provider));
                map.put("accounts." + displayNameKey, accounts.optString(displayNameKey));
            }
        }
        if (json.has("email_is_confirmed")) {
            StringUtils.putOptBoolean(json, "email_is_confirmed", true, map, "email_is_confirmed");
        }
        if (json.has("email_pending")) {
            map.put("email_pending", json.optString("email_pending"));
        }
        // Only the url string of cover_image is kept, under cover_image_url, which
        // getCoverImageUrl reads back.
        if (json.has("cover_image") && !json.isNull("cover_image")) {
            map.put("cover_image_url", json.getJSONObject("cover_image").optString("url"));
        }
        if (json.has("logo_url") && !json.isNull("logo_url")) {
            map.put("logo_url", json.optString("logo_url_retina"));
        }
        if (json.has("brand_name") && !json.isNull("brand_name")) {
            map.put("brand_name", json.optString("brand_name"));
        }
        StringUtils.putOptBoolean(json, "is_seller", false, map, "is_seller");
        // The parsed store is kept under seller, and isSeller treats the presence of that key as a
        // seller even when is_seller is false.
        if (json.has("seller")) {
            map.put("seller", StoreItemHelper.parseStore(json.getJSONObject("seller")));
        }
        if (json.has("image_color") && !json.isNull("image_color")) {
            map.put("image_color", json.optString("image_color"));
        }
        if (json.has("is_vip")) {
            StringUtils.putOptBoolean(json, "is_vip", false, map, "is_vip");
        }
        // things is stored only when the array has at least one element, so an empty or missing
        // list leaves no key and getThingCount reports 0.
        JSONArray things = json.optJSONArray("things");
        if (things != null && things.length() > 0) {
            ArrayList resultList = new FancyApi.ResultList();
            for (int i = 0; i < things.length(); i++) {
                // Each element is parsed by StoreItemHelper.parseThing into a ResultList, the type
                // getThingAt and getThingCount cast the value back to.
                resultList.add(StoreItemHelper.parseThing(things.getJSONObject(i)));
            }
            map.put("things", resultList);
        }
    }

    /**
     * Fades view to full opacity over duration. A view that is not visible starts from 0, while a
     * visible one continues from its current alpha, so a half-faded view does not jump. Without
     * callbacks a plain AlphaAnimation is used; with them a FadeAnimation gets the start alpha
     * also as a 0–255 value, for example 0.5 gives 127, and an AnimationCallbackAdapter forwards
     * the listener events.
     */
    public static void fadeIn(View view, long duration, AnimationCallbacks animationCallbacks) {
        float startAlpha;
        if (view == null) {
            return;
        }
        if (view.getVisibility() != View.VISIBLE) {
            startAlpha = 0.0F;
        } else {
            startAlpha = view.getAlpha();
        }
        Animation animation;
        if (animationCallbacks == null) {
            animation = new AlphaAnimation(startAlpha, 1.0F);
        } else {
            animation = new FadeAnimation(startAlpha, 1.0F, animationCallbacks, (int) (255.0f * startAlpha));
            animation.setAnimationListener(new AnimationCallbackAdapter(animationCallbacks));
        }
        animation.setDuration(duration);
        view.startAnimation(animation);
        // The view is made visible here because a GONE or INVISIBLE view would not draw the fade
        // at all.
        view.setVisibility(View.VISIBLE);
    }

    /**
     * null equals only null, and ignoreCase selects a case-insensitive comparison.
     */
    public static boolean equalsOptionalIgnoreCase(String first, String second, boolean ignoreCase) {
        if (first == null) {
            return second == null;
        }
        if (!ignoreCase) {
            // A non-null first against a null second gives false in both the exact and the
            // case-insensitive branch.
            return first.equals(second);
        }
        return first.equalsIgnoreCase(second);
    }

    /**
     * Formats a number string with grouping and at most two decimals; with padDecimals set, values under 100
     * always show two decimals. In a locale using ',' and '.', "1234.567" gives "1,234.57", "12.5"
     * gives "12.50", "1500" gives "1,500" and "50" gives "50.00". Text that fails to parse gives
     * "", including integers beyond int range such as "3000000000".
     */
    public static String formatNumber(String text, boolean padDecimals) {
        String format;
        String empty = "";
        if (text == null) {
            return empty;
        }
        // A dot selects double parsing so "12.5" keeps its fraction; text without a dot must fit
        // an int.
        if (text.contains(".")) {
            double value;
            try {
                value = Double.parseDouble(text);
            } catch (NumberFormatException unused) {
                return empty;
            }
            // Values of 100 or more drop trailing zeros: 150.5 gives "150.5" and 150.0 gives
            // "150".
            if (!padDecimals || value >= 100.0d) {
                format = new DecimalFormat("###,###,###.##").format(value);
            } else {
                format = new DecimalFormat("###,###,###.00").format(value);
            }
        } else {
            int parseInt;
            try {
                parseInt = Integer.parseInt(text);
            } catch (NumberFormatException unused2) {
                return empty;
            }
            // The integer branch pads only below 100: "50" gives "50.00" when padding, but "150"
            // gives "150".
            if (!padDecimals || parseInt >= 100) {
                format = new DecimalFormat("###,###,###").format((long) parseInt);
            } else {
                format = new DecimalFormat("###,###,###.00").format((long) parseInt);
            }
        }
        // The patterns have no required integer digit, so 0.5 with padding comes out as ".50" and
        // gets a leading 0 here, giving "0.50".
        if (format.startsWith(".")) {
            return StringUtils.concat("0", format);
        }
        return format;
    }

    /**
     * Builds a display price from a raw amount text. Null, "", "0" and "0.00" become "0.00"
     * without formatting; any other text goes through formatNumber, and when that gives "" the raw
     * text is kept. With padding, "12.5" then gives "$12.50" with no code, "$12.50 USD" for USD
     * whatever symbol is passed, "€12.50 EUR" with a symbol and "12.50 EUR" without one.
     */
    public static String formatPrice(String amount, String symbol, String currencyCode, boolean padDecimals) {
        if (amount == null || amount.length() == 0 || amount.equals("0") || amount.equals("0.00")) {
            amount = "0.00";
        } else {
            String formatNumber = formatNumber(amount, padDecimals);
            if (formatNumber.length() > 0) {
                amount = formatNumber;
            }
        }
        if (currencyCode == null || currencyCode.length() <= 0) {
            return StringUtils.concat("$", amount);
        }
        if (currencyCode.equalsIgnoreCase("USD")) {
            return "$" + amount + " " + currencyCode;
        }
        if (symbol != null) {
            return symbol + amount + " " + currencyCode;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(amount);
        sb.append(" ");
        sb.append(currencyCode);
        return sb.toString();
    }

    /**
     * With no symbol or code and padding on, "50" gives "$50.00" and "1500" gives "$1,500", since
     * values of 100 or more are not padded.
     */
    public static String formatAmount(String amount) {
        return formatPrice(amount, null, null, true);
    }

    /**
     * reformat is false, so the amount text is shown as given.
     */
    public static CharSequence formatSpannedPrice(String amount, String currencyCode) {
        return formatSpannedPrice(amount, null, currencyCode, false, true);
    }

    /**
     * Same layout as formatPrice, but the number is reformatted only when reformat is set, and "0.00"
     * gets no special handling. With no currency code a plain String is returned, with no span.
     */
    public static CharSequence formatSpannedPrice(String amount, String symbol, String currencyCode, boolean reformat, boolean padDecimals) {
        if (amount == null || amount.length() == 0 || amount.equals("0")) {
            amount = "0.00";
        } else if (reformat) {
            String formatNumber = formatNumber(amount, padDecimals);
            if (formatNumber.length() > 0) {
                amount = formatNumber;
            }
        }
        SpannableString spannableString;
        if (currencyCode == null || currencyCode.length() <= 0) {
            return StringUtils.concat("$", amount);
        }
        // Every branch ends with " " + currencyCode, which the span below relies on to find the
        // code at the very end; for "$5 USD" the span covers the final three characters.
        if (currencyCode.equalsIgnoreCase("USD")) {
            spannableString = new SpannableString("$" + amount + " " + currencyCode);
        } else if (symbol != null) {
            spannableString = new SpannableString(symbol + amount + " " + currencyCode);
        } else {
            spannableString = new SpannableString(StringUtils.concat(amount, " ", currencyCode));
        }
        // The currency code is drawn smaller
        spannableString.setSpan(new RelativeSizeSpan(0.75f), spannableString.length() - currencyCode.length(), spannableString.length(), 33);
        return spannableString;
    }

    /**
     * Reads text in the pattern yyyy-MM-dd HH:mm:ss as a UTC time and returns null for null or
     * unparseable text. A new formatter is built on each call, so no SimpleDateFormat is shared
     * between threads. parse reads from the start of the text, so extra text after the seconds is
     * ignored.
     */
    public static Date parseDate(String text) {
        if (text == null) {
            return null;
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return simpleDateFormat.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Same pattern and time zone as parseDate, but returns epoch milliseconds, with 0 for null or
     * unparseable text; a result of 0 can't be told apart from a failure.
     */
    public static long parseTimestamp(String text) {
        if (text == null) {
            return 0;
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date date = simpleDateFormat.parse(text);
            if (date == null) {
                return 0;
            }
            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Sends a follow or unfollow request for the user in responseMap, using its user_id or 0 for a
     * null map. On a result the map's following flag takes the server's "follow" value, not the
     * requested one; on error the map is left as it was. The callback receives the same map in
     * both cases and is not called on cancel.
     */
    public static void toggleFollow(Context context, final ResponseMap responseMap, boolean follow, final ItemCallback callback) {
        new FancyApi.FollowUser(context, getUserId(responseMap), follow).start(new FancyApi.ApiListener() {
            @Override
            public void onError(String message) {
                if (callback != null) {
                    callback.accept(responseMap);
                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onResult(ResponseMap result) {
                setFollowing(responseMap, result.getBoolean("follow"));
                if (callback != null) {
                    callback.accept(responseMap);
                }
            }
        });
    }

    /**
     * Returns element index of the user's things list, or null for a null map or for an index
     * outside 0 to size - 1.
     */
    public static ResponseMap getThingAt(ResponseMap responseMap, int index) {
        if (responseMap == null) {
            return null;
        }
        ResultList resultList = (ResultList) responseMap.get("things");
        if (index < 0 || index >= resultList.size()) {
            return null;
        }
        return resultList.get(index);
    }

    /**
     * Fills a new map through fillUserFromJson; a JSONException for a missing id or username
     * reaches the caller, and no partial map is returned.
     */
    public static ResponseMap parseUser(JSONObject jSONObject) throws JSONException {
        ResponseMap responseMap = new ResponseMap();
        fillUserFromJson(jSONObject, responseMap);
        return responseMap;
    }

    /**
     * Builds a small user map for lists. Every read is optional, so it throws no JSONException: a
     * missing id becomes 0, a missing username "" and a missing following false.
     */
    public static ResponseMap parseUserSummary(JSONObject jSONObject) {
        ResponseMap responseMap = new ResponseMap();
        responseMap.put("id", jSONObject.optInt("id"));
        responseMap.put("username", jSONObject.optString("username"));
        responseMap.put("image_url", StringUtils.copyStringField(jSONObject, "original_image_url", responseMap, "original_image_url", "image_url"));
        responseMap.put("type", StringUtils.copyStringField(jSONObject, "fullname", responseMap, "fullname", "type"));
        responseMap.put("following", jSONObject.optBoolean("following"));
        return responseMap;
    }

    /**
     * Upper-cases the first character of each space-separated word with the default locale and
     * keeps the rest of the word: "hello big world" gives "Hello Big World".
     */
    public static String capitalizeWords(String text) {
        String result = "";
        for (String word : text.split(" ")) {
            // A single space is put back before every word but the first.
            if (result.length() > 0) {
                result = StringUtils.concat(result, " ");
            }
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(result);
            stringBuilder.append(word.substring(0, 1).toUpperCase());
            stringBuilder.append(word.substring(1));
            result = stringBuilder.toString();
        }
        return result;
    }

    /**
     * Multiplies amount by the stored currency_rate and formats the result with the stored symbol and
     * code. Returns null when the code is USD, when no positive rate is stored (the default is -1)
     * or when amount is not a number. Rate 2 and "60" give 120, printed as "120"; rate 2 and "12.5"
     * give 25, printed with the symbol, for example "€25.00 EUR".
     */
    public static String formatCurrencyPrice(AppPreferences currentUser, String amount) {
        float f = currentUser.prefs.getFloat("currency_rate", -1.0f);
        HashMap currencyInfo = currentUser.getCurrencyInfo();
        if ("USD".equals(currencyInfo.get("code"))) {
            return null;
        }
        if (f <= 0.0f) {
            return null;
        }
        try {
            f *= Float.parseFloat(amount);
            // Results of 100 or more are rounded to a whole number by adding 0.5 and truncating:
            // 123.6 gives 124.1, cut to 124, which formatNumber then prints without decimals.
            if (f >= 100.0f) {
                f = (float) ((int) (f + 0.5f));
            }
            // The float becomes text such as "25.0", so formatPrice sees a dot and takes
            // formatNumber's double path.
            amount = formatPrice("" + f, (String) currencyInfo.get("symbol"), (String) currencyInfo.get("code"), true);
            return amount;
        } catch (NumberFormatException unused) {
            return null;
        }
    }

    /**
     * Edge 2 is the left margin, animated from fromMargin to toMargin with no start delay.
     */
    public static void slideAnimation(View view, int fromMargin, int toMargin, Interpolator interpolator, long duration, AnimationCallbacks animationCallbacks) {
        animateViewTranslation(view, 2, fromMargin, toMargin, interpolator, 0, duration, animationCallbacks);
    }

    /**
     * Moves fraction of the way from start to end and truncates toward zero: (10, 20, 0.25) gives
     * 12.5, cut to 12, and (0, -5, 0.5) gives -2. A fraction outside 0 to 1 goes past the ends.
     */
    public static int lerpInt(int start, int end, float fraction) {
        return (int) (((float) start) + (((float) (end - start)) * fraction));
    }

    /**
     * Multiplies dp by the display density and adds 0.5 before truncating, which rounds positive
     * values half up: 10 dp at density 1.5 gives 15, and 3 dp gives 4.5 + 0.5 = 5.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    /**
     * Animates one margin of view from fromMargin to toMargin. edge picks the edge with the same codes as
     * getMargin: 1 top, 2 left, 4 bottom, 8 right. When the two values are equal nothing is
     * animated, and the callbacks are handed to a CallbackRunnable posted to the view.
     */
    public static void animateViewTranslation(View view, int edge, int fromMargin, int toMargin, Interpolator interpolator, long startDelay, long duration, AnimationCallbacks animationCallbacks) {
        Animation marginAnimation;
        if (toMargin - fromMargin == 0) {
            // Posting the callbacks means they still run, later on the view's message queue,
            // instead of inside this call.
            view.post(new CallbackRunnable(animationCallbacks));
            return;
        }
        marginAnimation = new MarginAnimation(toMargin, fromMargin, view, edge, animationCallbacks);
        marginAnimation.setAnimationListener(new AnimationEndListener(animationCallbacks, view));
        marginAnimation.setStartOffset(startDelay);
        marginAnimation.setDuration(duration);
        marginAnimation.setInterpolator(interpolator);
        view.startAnimation(marginAnimation);
    }

    /**
     * Animates the top margin, edge 1, from its current value to toMargin; a view with no layout
     * params starts from 0 as getMargin returns.
     */
    public static void slideMarginAnimation(View view, int toMargin, Interpolator interpolator, long duration, AnimationCallbacks animationCallbacks) {
        animateViewTranslation(view, 1, getMargin(view, 1), toMargin, interpolator, 0, duration, animationCallbacks);
    }

    /**
     * Fades view to transparent. A null or GONE view is left alone, while an INVISIBLE one still
     * runs the fade. Visibility isn't changed in this method; the end listeners,
     * HideOnAnimationEnd or HideAndNotifyListener with the callbacks, each receive the view.
     */
    public static void fadeOut(View view, long duration, AnimationCallbacks animationCallbacks) {
        if (view == null) {
            return;
        }
        if (view.getVisibility() == View.GONE) {
            return;
        }
        float alpha = view.getAlpha();
        Animation animation;
        if (animationCallbacks == null) {
            animation = new AlphaAnimation(alpha, 0.0F);
            animation.setAnimationListener(new HideOnAnimationEnd(view));
        } else {
            // The start alpha is also passed as a 0–255 value, for example 0.8 gives 204.
            animation = new AlphaValueAnimation(alpha, 0.0F, animationCallbacks, (int) (255.0f * alpha));
            animation.setAnimationListener(new HideAndNotifyListener(animationCallbacks, view));
        }
        animation.setDuration(duration);
        view.startAnimation(animation);
    }

    /**
     * True only when the map's user_id equals the id held by AppPreferences; a null map or a
     * missing preferences instance gives false.
     */
    public static boolean isCurrentUser(ResponseMap responseMap, Context context) {
        if (responseMap == null) {
            return false;
        }
        AppPreferences instance = AppPreferences.getInstance(context);
        if (instance == null || instance.getUserId() != responseMap.getInt("user_id")) {
            return false;
        }
        return true;
    }

    /**
     * Returns the smallest size with the aspect ratio targetWidth:targetHeight that contains the width×height view size. One
     * side is kept and the other grows: 100×200 against 300×300 gives 200×200, and so does
     * 200×100. Returns null when either view side is 0 or is not smaller than the matching target
     * side.
     */
    public static Point scaleToFit(int width, int height, int targetWidth, int targetHeight) {
        int widthByTargetHeight = width * targetHeight;
        int targetWidthByHeight = targetWidth * height;
        // Comparing cross products instead of ratios keeps the aspect test in integers:
        // width/height < targetWidth/targetHeight becomes width × targetHeight < targetWidth ×
        // height.
        if (!(width == 0 || height == 0 || width >= targetWidth || height >= targetHeight)) {
            if (widthByTargetHeight < targetWidthByHeight) {
                // A relatively narrow view keeps its height and widens to height × targetWidth /
                // targetHeight.
                return new Point(targetWidthByHeight / targetHeight, height);
            }
            return new Point(width, widthByTargetHeight / targetWidth);
        }
        return null;
    }

    /**
     * Uses the view's current laid-out size, which is 0 before the first layout, so null comes
     * back until then.
     */
    public static Point getScaledSize(View view, int targetWidth, int targetHeight) {
        if (view == null) {
            return null;
        }
        return scaleToFit(view.getWidth(), view.getHeight(), targetWidth, targetHeight);
    }

    public static void resetEditText(FancyEditText fancyEditText) {
        fancyEditText.setBorderHighlighted(false);
        fancyEditText.setOnTextChangedListener(null);
    }

    /**
     * Highlights the border and installs a fresh EditTextWatcher on the field; resetEditText
     * removes both again.
     */
    public static void bindEditText(FancyEditText fancyEditText) {
        fancyEditText.setBorderHighlighted(true);
        fancyEditText.removeTextChangedListener(null);
        fancyEditText.setOnTextChangedListener(new EditTextWatcher(fancyEditText));
    }

    /**
     * Tints toolbar icons and text with color. Each ImageButton drawable gets a MULTIPLY filter at
     * once, while compound drawables of action menu items are tinted through DrawableTintRunnable
     * tasks posted to each item view. The title and subtitle colours are set, and an
     * ImageTintOnLayout is registered on the window's decor view with the overflow button's
     * content description and the same filter.
     */
    public static void tintToolbar(Toolbar toolbar, int color, Activity activity) {
        // MULTIPLY multiplies each channel of the drawable by the colour, so white icon parts take
        // the colour exactly and darker parts stay darker.
        PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
        for (int childIndex = 0; childIndex < toolbar.getChildCount(); childIndex++) {
            View child = toolbar.getChildAt(childIndex);
            if (child instanceof ImageButton) {
                ((ImageButton) child).getDrawable().setColorFilter(filter);
            }
            if (child instanceof ActionMenuView) {
                ViewGroup menuView = (ActionMenuView) child;
                for (int menuIndex = 0; menuIndex < menuView.getChildCount(); menuIndex++) {
                    View menuChild = menuView.getChildAt(menuIndex);
                    if (menuChild instanceof ActionMenuItemView) {
                        TextView itemView = (ActionMenuItemView) menuChild;
                        // The four compound drawable slots are left, top, right and bottom; each
                        // non-null slot gets its own runnable carrying the slot index and the
                        // shared filter.
                        for (int drawableIndex = 0; drawableIndex < itemView.getCompoundDrawables().length; drawableIndex++) {
                            if (itemView.getCompoundDrawables()[drawableIndex] != null) {
                                menuChild.post(new DrawableTintRunnable(menuChild, drawableIndex, filter));
                            }
                        }
                    }
                }
            }
            toolbar.setTitleTextColor(color);
            toolbar.setSubtitleTextColor(color);
            String overflowDescription = activity.getString(com.zallavia.app.R.string.abc_action_menu_overflow_description);
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            // The overflow button is tinted once the layout is in place
            decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ImageTintOnLayout(decorView, overflowDescription, filter));
        }
    }

    /**
     * Maps an HTTP status code to 0 or 1. 2xx and 4xx give 0, while 3xx, 5xx, codes below 200 and
     * codes above 599 give 1; for example 204 gives 0, 302 gives 1, 404 gives 0 and 503 gives 1.
     */
    public static int getRetryPolicy(int statusCode) {
        if (statusCode < 200 || statusCode > 299) {
            return (statusCode < 300 || statusCode > 399) ? (statusCode < 400 || statusCode > 499) ? 1 : 0 : 1;
        } else {
            return 0;
        }
    }

    /**
     * Falls back from brand_name to fullname to username, skipping null or empty values; text made
     * only of spaces still counts as a name. Returns null when all three are missing.
     */
    public static String getDisplayName(ResponseMap responseMap) {
        if (responseMap == null) {
            return null;
        }
        String name = (String) responseMap.get("brand_name");
        if (name == null || name.length() == 0) {
            name = (String) responseMap.get("fullname");
            if (name == null || name.length() == 0) {
                name = (String) responseMap.get("username");
            }
        }
        return name;
    }

    public static String getUsername(ResponseMap responseMap) {
        if (responseMap == null) {
            return null;
        }
        return (String) responseMap.get("username");
    }

    /**
     * A null map gives 0, and toggleFollow sends that id as it is.
     */
    public static int getUserId(ResponseMap responseMap) {
        return responseMap == null ? 0 : responseMap.getInt("user_id");
    }

    /**
     * Scales the bitmap down, keeping its aspect ratio, to the smallest size that still covers
     * targetWidth×targetHeight: 400×200 with target 100×100 gives 200×100. The bitmap comes back as is when any size
     * is 0 or the target is not smaller on both sides.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int targetWidth, int targetHeight, boolean recycleSource) {
        if (bitmap == null) {
            return null;
        }
        Bitmap result;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Any zero size, or a target at least as large as the bitmap on either side, returns the
        // same bitmap, so callers can't assume a new one came back.
        if (!(targetWidth == 0 || targetHeight == 0 || width == 0 || height == 0 || targetWidth >= width || targetHeight >= height)) {
            int targetWidthByHeight = targetWidth * height;
            int widthByTargetHeight = width * targetHeight;
            // A bitmap wider than the target ratio keeps the target height and widens: 400×200 to
            // 100×100 gives width 400 × 100 / 200 = 200.
            if (targetWidthByHeight < widthByTargetHeight) {
                targetWidth = widthByTargetHeight / height;
            } else {
                targetHeight = targetWidthByHeight / width;
            }
            bitmap.getWidth();
            bitmap.getHeight();
            result = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
            // The source is recycled only when recycleSource is set and a different bitmap came back, since
            // createScaledBitmap may return the same one.
            if (recycleSource && !bitmap.equals(result)) {
                bitmap.recycle();
            }
            return result;
        }
        result = bitmap;
        return result;
    }

    /**
     * Prefers image_url; a null, empty or all-space value falls back to original_image_url, which
     * may itself be null.
     */
    public static String getImageUrlOrOriginal(ResponseMap responseMap) {
        if (responseMap == null) {
            return null;
        }
        String imageUrl = (String) responseMap.get("image_url");
        return (imageUrl == null || imageUrl.trim().length() == 0) ? (String) responseMap.get("original_image_url") : imageUrl;
    }

    /**
     * Mirror of getImageUrlOrOriginal: original_image_url first, then image_url when it is null,
     * empty or all spaces.
     */
    public static String getOriginalOrImageUrl(ResponseMap responseMap) {
        if (responseMap == null) {
            return null;
        }
        String originalImageUrl = (String) responseMap.get("original_image_url");
        return (originalImageUrl == null || originalImageUrl.trim().length() == 0) ? (String) responseMap.get("image_url") : originalImageUrl;
    }

    public static String getCoverImageUrl(ResponseMap responseMap) {
        if (responseMap == null) {
            return null;
        }
        return (String) responseMap.get("cover_image_url");
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }

    public static boolean isFollowing(ResponseMap responseMap) {
        return responseMap == null ? false : responseMap.getBoolean("following");
    }

    public static boolean isPrivateUser(ResponseMap responseMap) {
        return responseMap == null ? false : responseMap.getBoolean("is_private");
    }

    /**
     * The email must be non-null; an empty one gives false without running the platform pattern,
     * which must match the whole text.
     */
    public static boolean isValidEmail(String email) {
        return email.length() == 0 ? false : Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static String getFullname(ResponseMap responseMap) {
        if (responseMap == null) {
            return null;
        }
        return (String) responseMap.get("fullname");
    }

    /**
     * enhanced_bio marks the bio as HTML, which htmlToTrimmedText renders with surrounding
     * newlines removed; a plain bio is trimmed of whitespace. A missing plain bio gives null,
     * while a missing HTML bio gives "".
     */
    public static CharSequence getBioText(ResponseMap responseMap) {
        CharSequence charSequence = null;
        if (responseMap == null) {
            return null;
        }
        if (responseMap.getBoolean("enhanced_bio")) {
            return htmlToTrimmedText((String) responseMap.get("bio"));
        }
        String bio = (String) responseMap.get("bio");
        if (bio != null) {
            charSequence = bio.trim();
        }
        return charSequence;
    }

    /**
     * Renders html into styled text and strips only '\n' at both ends, keeping spans in between;
     * for example a rendered "\n\nHi\n" gives "Hi".
     */
    public static CharSequence htmlToTrimmedText(String html) {
        if (html == null) {
            return "";
        }
        Spanned spanned = Html.fromHtml(html);
        CharSequence sequence = spanned;
        int start = 0;
        int length = spanned.length();
        while (start < spanned.length() && spanned.charAt(start) == '\n') {
            start++;
        }
        while (length > start && spanned.charAt(length - 1) == '\n') {
            length--;
        }
        // When the rendered text is empty or all newlines, start meets length and the unchanged
        // Spanned is returned.
        if (length > start && start < spanned.length()) {
            sequence = spanned.subSequence(start, length);
        }
        return sequence;
    }

    /**
     * A null or non-numeric text gives defaultValue, since Integer.valueOf throws NumberFormatException for
     * both.
     */
    public static int parseIntOrDefault(String text, int defaultValue) {
        try {
            // Decimals and out-of-range values also fail: "1.5" and "3000000000" give
            // defaultValue, while "-12" and "+7" parse.
            return Integer.valueOf(text).intValue();
        } catch (NumberFormatException unused) {
            return defaultValue;
        }
    }

    /**
     * Uses the same dot rule as formatNumber: text with a dot is read as a double and other text
     * must fit an int. Null and anything unparseable give 0.0, so "3000000000" gives 0.0 while
     * "3000000000.0" gives 3.0E9.
     */
    public static double parseNumber(String text) {
        if (text == null) {
            return 0.0d;
        }
        if (text.contains(".")) {
            try {
                return Double.parseDouble(text);
            } catch (NumberFormatException unused) {
                return 0.0d;
            }
        }
        try {
            return (double) Integer.parseInt(text);
        } catch (NumberFormatException unused2) {
            return 0.0d;
        }
    }

    /**
     * True for a null map, a missing key or blank text. The value is cast to String, so a key
     * holding another type, such as a Boolean, throws ClassCastException.
     */
    public static boolean isEmptyField(ResponseMap responseMap, String key) {
        return responseMap == null || !responseMap.containsKey(key) || isBlank((String) responseMap.get(key));
    }

    /**
     * The is_seller flag answers first; otherwise a seller or shop entry counts as a seller even
     * when the flag is false.
     */
    public static boolean isSeller(ResponseMap responseMap) {
        if (responseMap == null) {
            return false;
        }
        if (responseMap.getBoolean("is_seller")) {
            return true;
        }
        return responseMap.containsKey("seller") || responseMap.containsKey("shop");
    }

    /**
     * things is absent when the JSON list was missing or empty, which gives 0 here.
     */
    public static int getThingCount(ResponseMap responseMap) {
        if (responseMap == null) {
            return 0;
        }
        ArrayList arrayList = (ResultList) responseMap.get("things");
        return arrayList != null ? arrayList.size() : 0;
    }

    /**
     * Joins the encoded path and query with "?" when the query is non-null, and returns the path alone otherwise.
     */
    public static String buildLabel(HttpUrl url) {
        String path = url.encodedPath();
        String query = url.encodedQuery();
        if (query != null) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(path);
            stringBuilder.append("?");
            stringBuilder.append(query);
            return stringBuilder.toString();
        }
        return path;
    }

    /**
     * Flips the fancy state of thing thingId in the cached item at once, then starts the server request.
     * The count moves by one only when the cached state actually changes, so repeated calls with
     * the same value do not count twice. The stamp written to "_fancyreqtime" and the earlier
     * state are passed to TimelineCallback; with no cached item the earlier state is passed as
     * false.
     */
    public static FancyApi.ApiRequest createFancyToggleRequest(FeedSource feedSource, int position, long thingId, boolean fancyd) {
        Context context = feedSource.getContext();
        long currentTimeMillis = System.currentTimeMillis();
        FancyApi.FancyThing fancyTask = new FancyApi.FancyThing(context);
        ResponseMap existingItem = feedSource.findItem(thingId, position);
        boolean oldFancyd = false;
        if (existingItem != null) {
            existingItem.put("_fancyreqtime", currentTimeMillis);
            boolean existingFancyd = existingItem.getBoolean("fancyd");
            // Update the cached item right away; the callback reconciles it with the server
            if (existingFancyd != fancyd) {
                existingItem.put("fancyd", fancyd);
                if (fancyd) {
                    // fancys is read as an int and moved by one: 7 becomes 8 on fancy and 6 on
                    // unfancy.
                    existingItem.put("fancys", existingItem.getInt("fancys") + 1);
                } else {
                    existingItem.put("fancys", existingItem.getInt("fancys") - 1);
                }
            }
            oldFancyd = existingFancyd;
        }
        // The server call follows the requested state even when the cache already held it, so a
        // repeat still reaches the server.
        if (fancyd) {
            fancyTask.fancyThing(thingId);
            // Each call records one tracking event named after the action, with the thing id as
            // text.
            NetworkData.trackEvent(context, "Fancy", "thing_id", String.valueOf(thingId));
        } else {
            fancyTask.unfancyThing(thingId);
            NetworkData.trackEvent(context, "Unfancy", "thing_id", String.valueOf(thingId));
        }
        fancyTask.start(new TimelineCallback(feedSource, thingId, position, currentTimeMillis, oldFancyd, context));
        return fancyTask;
    }

    /**
     * Starts a detail request for thing thingId: a MultiRequest when multi is set, otherwise a
     * ThingInfo.
     */
    public static ApiRequest createThingRequest(FeedSource feedSource, int position, long thingId, boolean multi) {
        Context context = feedSource.getContext();
        long currentTimeMillis = System.currentTimeMillis();
        FancyApi.ApiRequest apiTask = multi
                ? new FancyApi.MultiRequest(context, thingId, true, 0, 10, 0, 4)
                : new FancyApi.ThingInfo(context, thingId);
        apiTask.useClientToken = true;
        // The callback receives the same thingId, position and start time, plus the multi flag, to
        // find and update the cached item later.
        apiTask.start(new ThingSyncCallback(multi, thingId, feedSource, position, currentTimeMillis));
        return apiTask;
    }

    /**
     * Resizes view to toWidth×toHeight with an accelerate-decelerate curve, but only when its
     * parent is a FrameLayout; other views are left unchanged. A view that is already animating
     * has that animation cleared, and a RevealRunnable with the same arguments is posted, so the
     * resize starts on a later pass instead of now.
     */
    public static void animateResize(View view, long duration, int toWidth, int toHeight, Animation.AnimationListener animationListener) {
        if (view.getParent() instanceof FrameLayout) {
            if (view.getAnimation() != null) {
                view.clearAnimation();
                view.post(new RevealRunnable(view, duration, toWidth, toHeight, animationListener));
                return;
            }
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
            int fromWidth = layoutParams.width;
            // WRAP_CONTENT is a marker, not a size, so the view's current measured width is used
            // as the start value.
            if (fromWidth == ViewGroup.LayoutParams.WRAP_CONTENT) {
                fromWidth = view.getWidth();
            }
            int fromHeight = layoutParams.height;
            if (fromHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
                fromHeight = view.getHeight();
            }
            Animation resizeAnimation = new SizeMorphAnimation(fromWidth, toWidth, fromHeight, toHeight, view);
            resizeAnimation.setAnimationListener(animationListener);
            resizeAnimation.setDuration(duration);
            resizeAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            view.startAnimation(resizeAnimation);
        }
    }

    /**
     * Like animateResize, but also moves the view so that its new size is centred on (centerX,
     * centerY), using the given interpolator; a busy view has a TransitionRunnable with the same
     * arguments posted instead.
     */
    public static void animateLayoutChange(View view, long duration, int centerX, int centerY, int toWidth, int toHeight, Interpolator interpolator, Animation.AnimationListener animationListener) {
        if (view.getParent() instanceof FrameLayout) {
            if (view.getAnimation() != null) {
                view.clearAnimation();
                view.post(new TransitionRunnable(view, duration, centerX, centerY, toWidth, toHeight, interpolator, animationListener));
                return;
            }
            // The margins come from the same params as the size; with centre (200, 150) and a
            // 100×60 target they end at left 150 and top 120.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
            int fromWidth = layoutParams.width;
            if (fromWidth == ViewGroup.LayoutParams.WRAP_CONTENT) {
                fromWidth = view.getWidth();
            }
            int fromHeight = layoutParams.height;
            if (fromHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
                fromHeight = view.getHeight();
            }
            // The new size is centred on the point (centerX, centerY)
            Animation resizeAnimation = new ResizeAnimation(fromWidth, toWidth, fromHeight, toHeight, layoutParams.leftMargin, centerX - (toWidth / 2), layoutParams.topMargin, centerY - (toHeight / 2), view);
            resizeAnimation.setAnimationListener(animationListener);
            resizeAnimation.setDuration(duration);
            resizeAnimation.setInterpolator(interpolator);
            view.startAnimation(resizeAnimation);
        }
    }

    /**
     * Slides view down from one full height above its place: the Y offset runs from -1.0 to 0.0
     * while X stays at 0, decelerating towards the end.
     */
    public static void slideInFromTop(View view, long duration, Animation.AnimationListener animationListener) {
        Animation translateAnimation = new TranslateAnimation(2, 0.0f, 2, 0.0f, 2, -1.0f, 2, 0.0f);
        translateAnimation.setDuration(duration);
        translateAnimation.setInterpolator(new DecelerateInterpolator());
        if (animationListener != null) {
            translateAnimation.setAnimationListener(animationListener);
        }
        view.startAnimation(translateAnimation);
        // Made visible after the animation starts, so a hidden view is shown for the slide.
        view.setVisibility(View.VISIBLE);
    }

    /**
     * The separator is appended only after a non-empty text.
     */
    public static void appendIfNotEmpty(SpannableStringBuilder spannableStringBuilder, String text, String separator) {
        if (text != null && text.length() > 0) {
            spannableStringBuilder.append(text).append(separator);
        }
    }

    /**
     * Copies the fancy count and flag into the cached copy of the same thing, only for keys
     * responseMap holds, then reinserts that item at position.
     */
    public static void copyFancyState(FeedSource feedSource, int position, ResponseMap responseMap) {
        ResponseMap existingItem = feedSource.findItem(StoreItemHelper.getThingId(responseMap), position);
        if (existingItem != null) {
            if (responseMap.containsKey("fancys")) {
                existingItem.put("fancys", responseMap.getInt("fancys"));
            }
            if (responseMap.containsKey("fancyd")) {
                existingItem.put("fancyd", responseMap.getBoolean("fancyd"));
            }
            // The cached map is reinserted, not responseMap, so its other fields are kept; only
            // the two copied keys change.
            feedSource.insertItem(position, existingItem, true);
        }
    }

    /**
     * Puts the text on the clipboard under the label "Copied Text" and shows a short toast. Any
     * Throwable, including a missing clipboard service, shows a different toast instead of
     * escaping.
     */
    public static void copyToClipboard(Context context, String text) {
        try {
            ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("Copied Text", text));
            String string = context.getString(2131755353);
            Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
        } catch (Throwable unused) {
            Toast.makeText(context, 2131755186, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the _data column of the first row, or null when the query gives no cursor or no
     * rows. getColumnIndexOrThrow throws IllegalArgumentException when the provider lacks that
     * column.
     */
    public static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String[] projection = new String[]{"_data"};
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
        } finally {
            // The finally block closes the cursor on every path, including both returns and any
            // exception.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Turns a Uri into a filesystem path. Document Uris, from API 19, are resolved per provider:
     * external storage ids, download ids and media ids each take their own route. Other content
     * Uris are queried for _data, and file Uris give their path. Anything unmatched, including a
     * non-primary storage volume, falls back to uri.getPath().
     */
    public static String getFilePathFromUri(Context context, Uri uri) {
        int hasDocuments = Build.VERSION.SDK_INT >= 19 ? 1 : 0;
        if (hasDocuments == 0 || !DocumentsContract.isDocumentUri(context, uri)) {
            if ("content".equalsIgnoreCase(uri.getScheme())) {
                return queryDataColumn(context, uri, null, null);
            }
            String fileScheme = "file";
            if (fileScheme.equalsIgnoreCase(uri.getScheme())) {
                return uri.getPath();
            }
        } else if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
            // A document id such as "primary:DCIM/a.jpg" becomes the external storage directory
            // followed by "/DCIM/a.jpg".
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if ("primary".equalsIgnoreCase(split[0])) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(Environment.getExternalStorageDirectory());
                stringBuilder.append("/");
                stringBuilder.append(split[1]);
                return stringBuilder.toString();
            }
        } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
            // The downloads document id must be a decimal number, since Long.valueOf throws
            // NumberFormatException otherwise.
            return queryDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(DocumentsContract.getDocumentId(uri)).longValue()), null, null);
        } else {
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // Media ids have the form "type:id", and the id part is matched against _id in the
                // image, video or audio table.
                String[] typeAndId = DocumentsContract.getDocumentId(uri).split(":");
                String type = typeAndId[0];
                Uri contentUri = null;
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                return queryDataColumn(context, contentUri, "_id=?", new String[]{typeAndId[1]});
            }
        }
        return uri.getPath();
    }

    /**
     * Upper-cases only a lowercase first character: "abc" gives "Abc", while "ABC" and "" come
     * back as given. A null text never returns normally.
     */
    public static final String capitalize(String text) {
        if (text == null) {
            // checkNotNullParameter throws for the null argument, so the throw below is not
            // reached.
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(null, "$this$capitalize");
            throw null;
        }
        if (text.length() > 0 && Character.isLowerCase(text.charAt(0))) {
            String substring = text.substring(0, 1);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(substring, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
            // toUpperCase with no Locale uses the device default, so in a Turkish locale "i"
            // becomes a dotted capital.
            String upperCase = substring.toUpperCase();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(upperCase, "(this as java.lang.String).toUpperCase()");
            String rest = text.substring(1);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(rest, "(this as java.lang.String).substring(startIndex)");
            text = upperCase + rest;
        }
        return text;
    }

    /**
     * Only a Collection reports its size; any other iterable gives defaultSize without being iterated.
     */
    public static final <T> int collectionSizeOrDefault(Iterable<? extends T> iterable, int defaultSize) {
        if (iterable == null) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(null, "$this$collectionSizeOrDefault");
            throw null;
        } else if (iterable instanceof Collection) {
            return ((Collection) iterable).size();
        } else {
            return defaultSize;
        }
    }

    /**
     * Passes start and end - 1, so end is exclusive: (0, 5) gives 0 to 4. When end is Integer.MIN_VALUE,
     * end - 1 would wrap to Integer.MAX_VALUE, so the empty range is returned instead.
     */
    public static final kotlin.ranges.IntRange createRange(int start, int end) {
        if (end <= Integer.MIN_VALUE) {
            return kotlin.ranges.IntRange.Companion.getEMPTY();
        }
        return new kotlin.ranges.IntRange(start, end - 1);
    }

    /**
     * Gives a remainder that is never negative for a positive divisor: (-7, 3) gives 2. A divisor of 0
     * throws ArithmeticException.
     */
    public static final int positiveModulo(int value, int divisor) {
        // Java's % keeps the sign of value, so -7 % 3 is -1 before the correction adds 3.
        value %= divisor;
        return value < 0 ? value + divisor : value;
    }

    /**
     * Reads one margin by edge code: 1 top, 2 left, 4 bottom, 8 right. Any other code, including
     * combinations such as 3, gives 0. Params that aren't MarginLayoutParams make the cast throw
     * ClassCastException.
     */
    public static int getMargin(View view, int edge) {
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if (marginLayoutParams == null) {
            return 0;
        }
        if (edge == 1) {
            return marginLayoutParams.topMargin;
        }
        if (edge == 2) {
            return marginLayoutParams.leftMargin;
        }
        if (edge == 4) {
            return marginLayoutParams.bottomMargin;
        }
        if (edge == 8) {
            return marginLayoutParams.rightMargin;
        }
        return 0;
    }

    /**
     * When bit 2 of defaultMask is set, ignoreCase is forced to false and the check is case-sensitive. A null text or
     * prefix never returns normally.
     */
    public static boolean startsWith(String text, String prefix, boolean ignoreCase, int defaultMask) {
        if ((defaultMask & 2) != 0) {
            ignoreCase = false;
        }
        String receiverName = "$this$startsWith";
        if (text != null) {
            String prefixName = "prefix";
            if (prefix != null) {
                if (!ignoreCase) {
                    return text.startsWith(prefix);
                }
                // The case-insensitive path compares prefix.length() characters from offset 0 of
                // both strings.
                return regionMatches(text, 0, prefix, 0, prefix.length(), ignoreCase);
            }
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(null, prefixName);
            throw null;
        }
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(null, receiverName);
        throw null;
    }

    /**
     * Like startsWith but checks the end: with ignoreCase, "Photo.JPG" ends with ".jpg". When
     * (defaultMask & 2) is non-zero, ignoreCase is turned off. A null text or suffix never returns
     * normally.
     */
    public static boolean endsWith(String text, String suffix, boolean ignoreCase, int defaultMask) {
        if ((defaultMask & 2) != 0) {
            ignoreCase = false;
        }
        String receiverName = "$this$endsWith";
        if (text != null) {
            String suffixName = "suffix";
            if (suffix != null) {
                if (!ignoreCase) {
                    return text.endsWith(suffix);
                }
                // If suffix is longer than text, the offset is negative and regionMatches returns
                // false.
                return regionMatches(text, text.length() - suffix.length(), suffix, 0, suffix.length(), true);
            }
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(null, suffixName);
            throw null;
        }
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(null, receiverName);
        throw null;
    }

    /**
     * Delegates to String.regionMatches after checking both texts for null. Offsets or lengths
     * that run past either string give false instead of throwing.
     */
    public static final boolean regionMatches(String text, int thisOffset, String other, int otherOffset, int length, boolean ignoreCase) {
        if (text == null) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(null, "$this$regionMatches");
            throw null;
        } else if (other != null) {
            if (!ignoreCase) {
                return text.regionMatches(thisOffset, other, otherOffset, length);
            }
            return text.regionMatches(ignoreCase, thisOffset, other, otherOffset, length);
        } else {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(null, "other");
            throw null;
        }
    }

    /**
     * Appends element to appendable. A given transform decides the text; otherwise CharSequence
     * values and null go in directly, null as "null", a Character as one char, and anything else
     * via String.valueOf. Any Throwable, including a checked IOException from the Appendable, is
     * rethrown unchanged through rethrow.
     */
    public static final <T> void appendElement(Appendable appendable, T element, kotlin.jvm.functions.Function1<? super T, ? extends CharSequence> transform) {
        try {
            if (appendable == null) {
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(null, "$this$appendElement");
                throw null;
            } else if (transform != null) {
                appendable.append((CharSequence) transform.invoke(element));
            } else if (element != null ? element instanceof CharSequence : true) {
                appendable.append((CharSequence) element);
            } else if (element instanceof Character) {
                appendable.append(((Character) element).charValue());
            } else {
                appendable.append(String.valueOf(element));
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Checks both arguments for null and delegates to SequencesKt.map; the resulting sequence is
     * lazy, so transform runs only as it is iterated.
     */
    public static final <T, R> kotlin.sequences.Sequence<R> map(kotlin.sequences.Sequence<? extends T> sequence, kotlin.jvm.functions.Function1<? super T, ? extends R> transform) {
        if (sequence == null) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(null, "$this$map");
            throw null;
        } else if (transform != null) {
            return kotlin.sequences.SequencesKt.map(sequence, transform);
        } else {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(null, "transform");
            throw null;
        }
    }

    /**
     * Tells a null value apart from a missing key: a key mapped to null returns null, while a
     * missing key throws NoSuchElementException. A map made by Kotlin answers through its own default, if it has one.
     */
    public static final <K, V> V getOrImplicitDefault(Map<K, ? extends V> map, K key) {
        if (map == null) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(null, "$this$getOrImplicitDefault");
            throw null;
        } else if (map instanceof kotlin.jvm.internal.markers.KMappedMarker) {
            return kotlin.collections.MapsKt.getValue(map, key);
        } else {
            // A non-null value returns at once; only a null value leads to the containsKey check
            // that tells a stored null from a missing key.
            V value = map.get(key);
            if (value != null) {
                return value;
            }
            if (map.containsKey(key)) {
                return value;
            }
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("Key ");
            stringBuilder.append(key);
            stringBuilder.append(" is missing in the map.");
            throw new NoSuchElementException(stringBuilder.toString());
        }
    }

    /**
     * Maps a KClass to its boxed Java class: int gives Integer, void gives Void, and a
     * non-primitive class is returned unchanged.
     */
    public static final <T> Class<T> javaObjectType(kotlin.reflect.KClass<T> kClass) {
        if (kClass == null) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(null, "$this$javaObjectType");
            throw null;
        }
        Class jClass = ((kotlin.jvm.internal.ClassBasedDeclarationContainer) kClass).getJClass();
        if (!jClass.isPrimitive()) {
            return jClass;
        }
        switch (jClass.getName()) {
            case "double":
                jClass = Double.class;
                break;
            case "int":
                jClass = Integer.class;
                break;
            case "byte":
                jClass = Byte.class;
                break;
            case "char":
                jClass = Character.class;
                break;
            case "long":
                jClass = Long.class;
                break;
            case "void":
                jClass = Void.class;
                break;
            case "boolean":
                jClass = Boolean.class;
                break;
            case "float":
                jClass = Float.class;
                break;
            case "short":
                jClass = Short.class;
                break;
            default:
                break;
        }
        return jClass;
    }

    /**
     * Builds a TLS socket factory whose trust manager is a PinningTrustManager over the key store
     * stream and password from kit's pinning info. The key managers and random source are passed
     * as null, so SSLContext.init uses the installed provider defaults for those.
     */
    public static final SSLSocketFactory createSslSocketFactory(CrashlyticsPinningInfoProvider kit) throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext instance = SSLContext.getInstance("TLS");
        instance.init(null, new TrustManager[]{new PinningTrustManager(new SystemKeyStore(kit.pinningInfo.getKeyStoreStream(), kit.pinningInfo.getKeyStorePassword()), kit)}, null);
        return instance.getSocketFactory();
    }

    /**
     * Registers a JVM shutdown hook that runs ExecutorUtils.DelayedShutdownHook with serviceName, the executor and a
     * 2-second value. The thread name includes serviceName.
     */
    public static final void registerShutdownHook(String serviceName, ExecutorService executorService) {
        TimeUnit timeUnit = TimeUnit.SECONDS;
        Runtime.getRuntime().addShutdownHook(new Thread(new ExecutorUtils.DelayedShutdownHook(serviceName, executorService, 2L, timeUnit), StringUtils.concat("Crashlytics Shutdown Hook for ", serviceName)));
    }

    /**
     * Shortens a count for display: up to 1000 it is printed as is, above 1,000,000 in millions,
     * otherwise in thousands, each with one decimal in a field at least four wide. With '.' as the
     * decimal sign, 1500 gives " 1.5k" and 2,500,000 gives " 2.5M".
     */
    public static String formatCompactCount(int count) {
        if (count > 1000000) {
            return String.format("%4.1fM", new Object[]{Double.valueOf(((double) count) / 1000000.0d)});
        } else if (count <= 1000) {
            return String.valueOf(count);
        } else {
            return String.format("%4.1fk", new Object[]{Double.valueOf(((double) count) / 1000.0d)});
        }
    }

    /**
     * Prints value into sb. Primitive and object arrays are written as "[a, b]", and an empty array
     * as "[]". map holds the object arrays on the current recursion path, and each is removed once
     * printed. So an array that appears twice side by side prints fully both times, and only a
     * real cycle turns into "...".
     */
    public static void appendValue(StringBuilder sb, Object value, Map<Object[], Object> map) {
        if (value == null) {
            sb.append("null");
            return;
        }
        if (!value.getClass().isArray()) {
            try {
                sb.append(value.toString());
            } catch (Throwable th) {
                StringBuilder message = new StringBuilder();
                message.append("SLF4J: Failed toString() invocation on an object of type [");
                message.append(value.getClass().getName());
                message.append("]");
                // A toString that throws is reported through SLF4J's Util.report and replaced by a
                // marker, so one element doesn't abort the whole message.
                org.slf4j.helpers.Util.report(message.toString(), th);
                sb.append("[FAILED toString()]");
            }
            return;
        }
        int length;
        int i;
        if (value instanceof boolean[]) {
            sb.append('[');
            boolean[] zArr = (boolean[]) value;
            length = zArr.length;
            for (i = 0; i < length; i++) {
                sb.append(zArr[i]);
                // The separator is skipped after the last element, so two values print as [1, 2]
                // with no trailing comma.
                if (i != length - 1) {
                    sb.append(", ");
                }
            }
            sb.append(']');
        } else if (value instanceof byte[]) {
            sb.append('[');
            byte[] bArr = (byte[]) value;
            length = bArr.length;
            for (i = 0; i < length; i++) {
                sb.append(bArr[i]);
                if (i != length - 1) {
                    sb.append(", ");
                }
            }
            sb.append(']');
        } else if (value instanceof char[]) {
            sb.append('[');
            char[] cArr = (char[]) value;
            length = cArr.length;
            for (i = 0; i < length; i++) {
                sb.append(cArr[i]);
                if (i != length - 1) {
                    sb.append(", ");
                }
            }
            sb.append(']');
        } else if (value instanceof short[]) {
            sb.append('[');
            short[] sArr = (short[]) value;
            length = sArr.length;
            for (i = 0; i < length; i++) {
                sb.append(sArr[i]);
                if (i != length - 1) {
                    sb.append(", ");
                }
            }
            sb.append(']');
        } else if (value instanceof int[]) {
            sb.append('[');
            int[] iArr = (int[]) value;
            length = iArr.length;
            for (i = 0; i < length; i++) {
                sb.append(iArr[i]);
                if (i != length - 1) {
                    sb.append(", ");
                }
            }
            sb.append(']');
        } else if (value instanceof long[]) {
            sb.append('[');
            long[] lArr = (long[]) value;
            length = lArr.length;
            for (i = 0; i < length; i++) {
                sb.append(lArr[i]);
                if (i != length - 1) {
                    sb.append(", ");
                }
            }
            sb.append(']');
        } else if (value instanceof float[]) {
            sb.append('[');
            float[] fArr = (float[]) value;
            length = fArr.length;
            for (i = 0; i < length; i++) {
                sb.append(fArr[i]);
                if (i != length - 1) {
                    sb.append(", ");
                }
            }
            sb.append(']');
        } else if (value instanceof double[]) {
            sb.append('[');
            double[] dArr = (double[]) value;
            length = dArr.length;
            for (i = 0; i < length; i++) {
                sb.append(dArr[i]);
                if (i != length - 1) {
                    sb.append(", ");
                }
            }
            sb.append(']');
        } else {
            Object[] objArr = (Object[]) value;
            sb.append('[');
            // Arrays already being printed are shown as "..." to stop endless recursion
            if (!map.containsKey(objArr)) {
                map.put(objArr, null);
                length = objArr.length;
                for (i = 0; i < length; i++) {
                    appendValue(sb, objArr[i], map);
                    if (i != length - 1) {
                        sb.append(", ");
                    }
                }
                map.remove(objArr);
            } else {
                sb.append("...");
            }
            sb.append(']');
        }
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        // At run time th itself is thrown, even a checked exception; the RuntimeException return
        // type only lets callers write throw rethrow(th).
        throw (T) th;
    }

    /**
     * Any method other than the exact upper-case GET and HEAD counts as a write, so "get" in lower
     * case and OPTIONS both return true.
     */
    public static boolean isWriteMethod(String method) {
        return !method.equals("GET") && !method.equals("HEAD");
    }
}
