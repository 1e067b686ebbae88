package app.api.request;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import app.data.UserParser;
import app.ui.util.AppPreferences;
import app.ui.util.StringList;
import com.zallavia.app.network.ApiHost;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The API client: the maps and lists that responses are parsed into, the listeners, and the
 * requests, which are sent off the main thread and answered on it.
 */
public class FancyApi {
    /** A parsed response object, with getters that convert the stored value. */
    public static class ResultMap extends HashMap<String, Object> {
        public static final long serialVersionUID = 1L;

        public ResultMap() {
        }

        public ResultMap(Map<String, Object> map) {
            super(map);
        }

        public String getString(String key) {
            return getString(key, null);
        }

        public String getString(String key, String def) {
            Object v = get(key);
            return v == null ? def : v.toString();
        }

        public int getInt(String key) {
            return getInt(key, 0);
        }

        public int getInt(String key, int def) {
            return (int) getLong(key, def);
        }

        public long getLong(String key) {
            return getLong(key, 0);
        }

        public long getLong(String key, long def) {
            Object v = get(key);
            if (v instanceof Number) return ((Number) v).longValue();
            if (v instanceof Boolean) return (Boolean) v ? 1 : 0;
            if (v instanceof String) {
                try {
                    return (long) Double.parseDouble((String) v);
                } catch (NumberFormatException e) {
                    return def;
                }
            }
            return def;
        }

        public float getFloat(String key, float def) {
            Object v = get(key);
            if (v instanceof Number) return ((Number) v).floatValue();
            if (v instanceof String) {
                try {
                    return Float.parseFloat((String) v);
                } catch (NumberFormatException e) {
                    return def;
                }
            }
            return def;
        }

        public boolean getBoolean(String key) {
            return getBoolean(key, false);
        }

        public boolean getBoolean(String key, boolean def) {
            Object v = get(key);
            if (v instanceof Boolean) return (Boolean) v;
            if (v instanceof Number) return ((Number) v).longValue() != 0;
            if (v instanceof String) return "true".equalsIgnoreCase((String) v) || "1".equals(v);
            return def;
        }

        public Boolean getBooleanValue(String key) {
            return getBoolean(key);
        }

        public Object getObject(String key) {
            return get(key);
        }

        public Object getValue(String key) {
            return get(key);
        }

        public ResponseMap getMap(String key) {
            Object v = get(key);
            return v instanceof ResponseMap ? (ResponseMap) v : null;
        }

        public ResultList getList(String key) {
            Object v = get(key);
            return v instanceof ResultList ? (ResultList) v : null;
        }

        public StringList getStringList(String key) {
            Object v = get(key);
            if (!(v instanceof ArrayList)) return null;
            StringList list = new StringList();
            for (Object o : (ArrayList<?>) v) list.add(o == null ? null : o.toString());
            return list;
        }

        public byte[] toBytes() {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ObjectOutputStream os = new ObjectOutputStream(out);
                os.writeObject(this);
                os.close();
                return out.toByteArray();
            } catch (IOException e) {
                return null;
            }
        }
    }
    public static class ResponseMap extends ResultMap {
        public static final long serialVersionUID = 1L;

        public ResponseMap() {
        }

        public ResponseMap(Map<String, Object> map) {
            super(map);
        }

        /** Null for null or unreadable bytes. */
        public static ResponseMap fromBytes(byte[] bytes) {
            if (bytes == null) return null;
            try {
                ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
                return (ResponseMap) in.readObject();
            } catch (IOException | ClassNotFoundException | ClassCastException e) {
                return null;
            }
        }

        /** JSON objects become ResponseMaps, arrays ResultLists (or lists of plain values); no object, null. */
        public static ResponseMap fromJson(JSONObject json) {
            if (json == null) return null;
            ResponseMap map = new ResponseMap();
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String key = it.next();
                map.put(key, fromJSONValue(json.opt(key)));
            }
            return map;
        }

        public static Object fromJSONValue(Object v) {
            if (v instanceof JSONObject) return fromJson((JSONObject) v);
            if (v instanceof JSONArray) {
                JSONArray array = (JSONArray) v;
                boolean objects = true;
                for (int i = 0; i < array.length(); i++) objects &= array.opt(i) instanceof JSONObject;
                ArrayList list = objects ? new ResultList() : new ArrayList<Object>();
                for (int i = 0; i < array.length(); i++) list.add(fromJSONValue(array.opt(i)));
                return list;
            }
            return v == JSONObject.NULL ? null : v;
        }
    }
    public static class ResponseList extends ArrayList<ResponseMap> {
        public static final long serialVersionUID = 1L;
    }
    /** A page of results; meta holds the response's other keys. */
    public static class ResultList extends ResponseList {
        public static final long serialVersionUID = 1L;
        public ResponseMap meta;

        public ResultList() {
        }

        public ResultList(ResponseMap single) {
            add(single);
        }

        /** The list written with ObjectOutputStream over GZIPOutputStream, as deserialize reads it. */
        public byte[] serialize() {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ObjectOutputStream os = new ObjectOutputStream(new java.util.zip.GZIPOutputStream(out));
                os.writeObject(this);
                os.close();
                return out.toByteArray();
            } catch (IOException e) {
                return null;
            }
        }

        /** Reads a list written with ObjectOutputStream over GZIPOutputStream. */
        public static ResultList deserialize(byte[] bytes) throws IOException, ClassNotFoundException {
            return (ResultList) new ObjectInputStream(new java.util.zip.GZIPInputStream(new ByteArrayInputStream(bytes))).readObject();
        }
    }
    public static class PageCursors<T> {
        public T nextCursor;
        public T topCursor;

        public PageCursors(T nextCursor, T topCursor) {
            this.nextCursor = nextCursor;
            this.topCursor = topCursor;
        }
    }
    public interface ApiListener {
        void onResult(ResponseMap result);

        void onError(String message);

        void onCancel();
    }
    public interface PagedListener<T> {
        void onResult(ResultList result, PageCursors<T> cursors);

        void onError(String message);

        void onCancel();
    }
    public interface ObjectListener extends ApiListener {
        void onProgress(double progress);
    }
    public interface StringListListener {
        void onResult(StringList list);

        void onError(String message);

        void onCancel();
    }
    public interface OAuthListener {
        void onLoggedIn(Token2 token, ResponseMap data);

        void onRejected(String message);

        void onError(String message);
    }
    /** A failed call: the server's message, or the failure's. */
    public static class ApiException extends Exception {
        public static final long serialVersionUID = 1L;

        /** The server's answer to a refused call, when it sent one. */
        public JSONObject response;

        public ApiException(String message) {
            super(message);
        }
    }
    public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * One call to the API server. url and query (pieces of "&key=value") make the address, params
     * ("key:value") or body the form or JSON body. With neither, and no method set, it is a GET.
     */
    public static class BaseRequest {
        public final Context context;
        public String url;
        public String query;
        public String[] params;
        public JSONObject body;
        public String method;
        public String jsonKey;
        public boolean useClientToken;
        public boolean allowEmpty;
        public volatile boolean cancelled;
        /** Set by start: tells the listener of a cancel. */
        public Runnable cancelNotice;
        /** The listener has had its one answer. */
        public boolean notified;

        public BaseRequest(Context context) {
            this.context = context;
        }

        public String getUrl() {
            return url;
        }

        public String getQuery() {
            return query;
        }

        public void cancel() {
            cancelled = true;
        }

        /** Cancels and tells the listener now rather than when the answer comes. */
        public void cancelAndNotify() {
            cancel();
            if (cancelNotice != null && !notified) {
                notified = true;
                cancelNotice.run();
            }
        }

        /** Answers the listener on the main thread, once: onCancel if cancelled, else answer. */
        public void answer(final Runnable answer) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    if (notified) return;
                    notified = true;
                    if (cancelled) {
                        if (cancelNotice != null) cancelNotice.run();
                    } else {
                        answer.run();
                    }
                }
            });
        }

        public boolean isCancelled() {
            return cancelled;
        }

        /** Sends the request and returns the server's JSON; blocks, so call it off the main thread. */
        public JSONObject fetch() throws ApiException {
            HttpUrl address = HttpUrl.parse(getUrl());
            if (address == null) throw new ApiException("bad url " + getUrl());
            HttpUrl.Builder b = address.newBuilder();
            addQuery(b, getQuery());
            String token = token();
            String lang = context == null ? null : context.getResources().getConfiguration().locale.getLanguage();
            String m = method != null ? method : (params != null || body != null ? "POST" : "GET");
            RequestBody requestBody = null;
            if ("GET".equals(m) || "DELETE".equals(m)) {
                if (token != null) b.addQueryParameter("token", token);
                if (lang != null) b.addQueryParameter("lang", lang);
                if (params != null) {
                    for (String p : params) {
                        if (p != null && p.length() != 0) b.addQueryParameter(key(p), value(p));
                    }
                }
            } else if (body != null) {
                try {
                    JSONObject data = new JSONObject(body.toString());
                    if (token != null) data.put("token", token);
                    if (lang != null) data.put("lang", lang);
                    requestBody = RequestBody.create(data.toString(), MediaType.parse("application/json; charset=utf-8"));
                } catch (JSONException e) {
                    throw new ApiException(e.getMessage());
                }
            } else {
                FormBody.Builder form = new FormBody.Builder();
                if (token != null) form.add("token", token);
                if (lang != null) form.add("lang", lang);
                if (params != null) {
                    for (String p : params) {
                        if (p != null && p.length() != 0) form.add(key(p), value(p));
                    }
                }
                requestBody = wrap(form.build());
            }
            Request request = new Request.Builder().url(b.build()).method(m, requestBody)
                    .header("Cache-Control", "no-cache").build();
            try (Response response = ApiHost.client().newCall(request).execute()) {
                String text = response.body() == null ? "" : response.body().string();
                JSONObject json = null;
                try {
                    json = new JSONObject(text);
                } catch (JSONException e) {
                    // not JSON: the status tells the rest
                }
                if (json != null && json.has("error")) {
                    Object error = json.opt("error");
                    if (error instanceof JSONObject) error = ((JSONObject) error).optString("message", error.toString());
                    ApiException refused = new ApiException(String.valueOf(error));
                    refused.response = json;
                    throw refused;
                }
                if (!response.isSuccessful()) throw new ApiException(response.code() + " " + response.message());
                if (json == null) throw new ApiException("not a JSON response");
                return json;
            } catch (IOException e) {
                throw new ApiException(e.getMessage() == null ? e.toString() : e.getMessage());
            }
        }

        /** The form body as sent; an upload adds its file to it. */
        public RequestBody wrap(FormBody form) {
            return form;
        }

        /** The signed-in user's token when there is one. */
        public String token() {
            AppPreferences prefs = AppPreferences.getInstance(context);
            return prefs == null ? null : prefs.prefs.getString("auth_token2", null);
        }

        /** Runs work off the main thread. */
        public static void inBackground(Runnable work) {
            EXECUTOR.execute(work);
        }

        /** Answers on the main thread. */
        public static void onMain(Runnable answer) {
            new Handler(Looper.getMainLooper()).post(answer);
        }

        static void addQuery(HttpUrl.Builder b, String query) {
            if (query == null) return;
            for (String piece : query.split("[&?]")) {
                if (piece.isEmpty()) continue;
                int eq = piece.indexOf('=');
                if (eq < 0) b.addEncodedQueryParameter(piece, "");
                else b.addEncodedQueryParameter(piece.substring(0, eq), piece.substring(eq + 1));
            }
        }

        static String key(String param) {
            int pos = param.indexOf(':');
            return pos < 0 ? param : param.substring(0, pos);
        }

        static String value(String param) {
            int pos = param.indexOf(':');
            return pos < 0 ? "" : param.substring(pos + 1);
        }
    }
    /** A request answered with one object: the response, or its jsonKey member. */
    public static class ApiRequest extends BaseRequest {
        public ApiRequest(Context context) {
            super(context);
        }

        public ResponseMap parseResponse(JSONObject json) throws JSONException {
            return ResponseMap.fromJson(jsonKey == null ? json : json.getJSONObject(jsonKey));
        }

        public void start(final ApiListener listener) {
            cancelNotice = new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onCancel();
                }
            };
            inBackground(new Runnable() {
                @Override
                public void run() {
                    ResponseMap result = null;
                    String error = null;
                    try {
                        result = parseResponse(fetch());
                    } catch (ApiException e) {
                        error = e.getMessage();
                    } catch (JSONException | RuntimeException e) {
                        error = e.toString();
                    }
                    final ResponseMap r = result;
                    final String message = error;
                    answer(new Runnable() {
                        @Override
                        public void run() {
                            if (listener == null) return;
                            if (message != null) listener.onError(message);
                            else listener.onResult(r);
                        }
                    });
                }
            });
        }

        public void execute(ApiListener listener) {
            start(listener);
        }

        public void send(ApiListener listener) {
            start(listener);
        }
    }
    public static class ObjectRequest extends ApiRequest {
        public ObjectRequest(Context context) {
            super(context);
        }
    }
    /**
     * A request answered with a page of items. cursor (with limit as count, and topCursor for
     * newer items) is sent when set; the response's next_cursor comes back in the PageCursors.
     */
    public static class PagedRequest<T> extends BaseRequest {
        public T cursor;
        public T topCursor;
        public int limit;
        public boolean usePaging = true;
        public String extraQuery;

        public PagedRequest(Context context) {
            super(context);
        }

        @Override
        public String getQuery() {
            StringBuilder sb = new StringBuilder();
            if (query != null) sb.append(query);
            if (cursor != null) sb.append("&cursor=").append(cursor);
            if (topCursor != null) sb.append("&top_cursor=").append(topCursor);
            if (limit > 0) sb.append("&count=").append(limit);
            if (extraQuery != null) sb.append(extraQuery);
            return sb.toString();
        }

        /** Adds the items under jsonKey (else the response's first array) to list. */
        public boolean parseResponse(JSONObject json, ResultList list) throws JSONException {
            JSONArray array = jsonKey != null ? json.optJSONArray(jsonKey) : null;
            for (Iterator<String> it = json.keys(); array == null && jsonKey == null && it.hasNext(); ) {
                array = json.optJSONArray(it.next());
            }
            if (array == null) {
                if (jsonKey != null && json.optJSONObject(jsonKey) != null) {
                    list.add(ResponseMap.fromJson(json.getJSONObject(jsonKey)));
                    return true;
                }
                return allowEmpty;
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) list.add(ResponseMap.fromJson(item));
            }
            return true;
        }

        @SuppressWarnings("unchecked")
        public T parseCursor(Object value) {
            if (value == null || value == JSONObject.NULL || "".equals(value)) return null;
            if (value instanceof Number) return (T) Long.valueOf(((Number) value).longValue());
            if (cursor instanceof Long || topCursor instanceof Long) {
                try {
                    return (T) Long.valueOf(value.toString());
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            return (T) value.toString();
        }

        /** A cursor kept as text; none at the end of the list (0). */
        public static String textCursor(Object value) {
            if (value == null || value == JSONObject.NULL) return null;
            String text = value.toString();
            return text.isEmpty() || "0".equals(text) ? null : text;
        }

        public void start(final PagedListener<T> listener) {
            cancelNotice = new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onCancel();
                }
            };
            inBackground(new Runnable() {
                @Override
                public void run() {
                    final ResultList list = new ResultList();
                    PageCursors<T> cursors = null;
                    String error = null;
                    try {
                        JSONObject json = fetch();
                        if (!parseResponse(json, list)) {
                            error = "empty response";
                        } else {
                            ResponseMap meta = ResponseMap.fromJson(json);
                            if (jsonKey != null) meta.remove(jsonKey);
                            list.meta = meta;
                            cursors = usePaging
                                    ? new PageCursors<T>(parseCursor(json.opt("next_cursor")), parseCursor(json.opt("top_cursor")))
                                    : new PageCursors<T>(null, null);
                        }
                    } catch (ApiException e) {
                        error = e.getMessage();
                    } catch (JSONException | RuntimeException e) {
                        error = e.toString();
                    }
                    final PageCursors<T> c = cursors;
                    final String message = error;
                    answer(new Runnable() {
                        @Override
                        public void run() {
                            if (listener == null) return;
                            if (message != null) listener.onError(message);
                            else listener.onResult(list, c);
                        }
                    });
                }
            });
        }
    }
    /** A page of things; configure makes it the general thing feed with a raw parameter. */
    public static class ThingFeed extends PagedRequest<Long> {
        public ThingFeed(Context context) {
            super(context);
        }

        public void configure(String param, int count, Long cursor) {
            url = "https://api.shop.example/v1/things/feed";
            StringBuilder sb = new StringBuilder("&external=true&include_sale_images=true");
            sb.append("&count=").append(count);
            if (cursor != null && cursor > 0) sb.append("&cursor=").append(cursor);
            if (param != null) sb.append(param);
            query = sb.toString();
            jsonKey = "things";
            allowEmpty = true;
            useClientToken = true;
        }
    }
    /** A page of users; the caller sets url and query, or uses the two searches here. */
    public static class UserSearch extends PagedRequest<Long> {
        /** The name searched for; null when the request asks for no name. */
        public String keyword;

        public UserSearch(Context context) {
            super(context);
            jsonKey = "users";
            allowEmpty = true;
        }

        public void findByEmails(String[] emails) {
            url = "https://api.catalog.example/v1/users/find_by_emails";
            params = new String[] { "emails:" + new JSONArray(java.util.Arrays.asList(emails)) };
            usePaging = false;
        }

        public void searchByName(String name, Long page) {
            keyword = name;
            url = "https://api.catalog.example/v1/users/search";
            StringBuilder sb = new StringBuilder("&thumbnail=160&query=").append(Uri.encode(name));
            if (page != null && page > 0) sb.append("&page=").append(page);
            query = sb.toString();
        }
    }
    /** Friends of a linked account to invite; the caller builds queryString. */
    public static class FindFriendsInvite extends PagedRequest<Long> {
        public final int pageSize;
        public String queryString;

        public FindFriendsInvite(Context context, int pageSize, Long cursor) {
            super(context);
            this.pageSize = pageSize;
            this.cursor = cursor;
            url = "https://api.catalog.example/v1/users/find_friends_invite";
            jsonKey = "users";
            allowEmpty = true;
        }

        @Override
        public String getQuery() {
            return queryString;
        }
    }
    /** A page of the users following a seller. */
    public static class SellerFollowers extends PagedRequest<Long> {
        public SellerFollowers(Context context, int sellerId, Long cursor) {
            super(context);
            url = "https://api.catalog.example/v1/seller/followers";
            query = "&seller_id=" + sellerId + "&thumbnail=160";
            this.cursor = cursor != null && cursor > 0 ? cursor : null;
            jsonKey = "users";
            allowEmpty = true;
        }
    }
    /** Follows or unfollows a user. */
    public static class FollowUser extends ApiRequest {
        public FollowUser(Context context, int userId, boolean follow) {
            super(context);
            url = follow ? "https://api.catalog.example/v1/users/follow" : "https://api.catalog.example/v1/users/unfollow";
            params = new String[] { "user_id:" + userId };
        }
    }
    /** A write; isPost makes it a POST even without params. */
    public static class PostRequest extends ApiRequest {
        public boolean isPost;

        public PostRequest(Context context) {
            super(context);
        }

        @Override
        public JSONObject fetch() throws ApiException {
            if (isPost && method == null) method = "POST";
            return super.fetch();
        }
    }
    /** A page of a user's lists, by username or id. */
    public static class UserLists extends PagedRequest<Long> {
        public UserLists(Context context, String username, int type, String thumbnail, Long cursor, int count) {
            super(context);
            init("&username=" + Uri.encode(username), type, thumbnail, cursor, count);
        }

        public UserLists(Context context, int userId, int type, String thumbnail, Long cursor, int count) {
            super(context);
            init("&user_id=" + userId, type, thumbnail, cursor, count);
        }

        private void init(String who, int type, String thumbnail, Long cursor, int count) {
            url = "https://api.shop.example/v1/users/lists";
            query = who + "&type=" + type + "&thumbnail=" + thumbnail;
            this.cursor = cursor;
            limit = count;
            jsonKey = "lists";
            allowEmpty = true;
        }
    }
    /** A page of a seller's collections. */
    public static class SellerCollections extends PagedRequest<Long> {
        public SellerCollections(Context context, int sellerId, int type, String thumbnail, Long cursor, int count) {
            super(context);
            url = "https://api.shop.example/v1/seller/collections";
            query = "&seller_id=" + sellerId + "&type=" + type + "&thumbnail=" + thumbnail;
            this.cursor = cursor;
            limit = count;
            jsonKey = "collections";
            allowEmpty = true;
        }
    }
    /** The signed-in user's counts. */
    public static class UserStats extends ApiRequest {
        public UserStats(Context context) {
            super(context);
            url = "https://api.shop.example/v1/users/stats";
        }
    }
    /** The rate of the chosen currency. */
    public static class CurrencyRate extends ApiRequest {
        public final String code;

        public CurrencyRate(Context context) {
            super(context);
            url = "https://api.shop.example/v1/currency/rate";
            code = AppPreferences.getInstance(context).getCurrencyInfo().get("code");
            query = "&currency_code=" + Uri.encode(code);
        }

        /** Keeps the rate it gets for prices to convert by: its callers start it with no listener. */
        @Override
        public ResponseMap parseResponse(JSONObject json) throws JSONException {
            AppPreferences.getInstance(context).setCurrencyRate(code, (float) json.getDouble("rate"));
            return super.parseResponse(json);
        }
    }
    /** One thing. */
    public static class ThingInfo extends ApiRequest {
        public ThingInfo(Context context, long thingId) {
            super(context);
            url = "https://api.shop.example/v1/things/info";
            query = "&thing_id=" + thingId;
            jsonKey = "thing";
        }
    }
    /**
     * One thing with what goes around it: "thing", "recommends", "users" who saved it,
     * "collections" holding it, and with withShop its seller's "shop".
     */
    public static class MultiRequest extends ApiRequest {
        public MultiRequest(Context context, long thingId, boolean withShop, int usersCursor, int usersCount,
                            int collectionsCursor, int collectionsCount) {
            super(context);
            url = "https://api.shop.example/v1/things/multi";
            query = "&thing_id=" + thingId + "&shop=" + withShop + "&users_cursor=" + usersCursor + "&users_count="
                    + usersCount + "&collections_cursor=" + collectionsCursor + "&collections_count=" + collectionsCount;
        }
    }
    /** Follows or unfollows a seller; the answer's "follow" is the new state. */
    public static class FollowSeller extends ApiRequest {
        public FollowSeller(Context context, int sellerId, boolean follow) {
            super(context);
            url = follow ? "https://api.shop.example/v1/seller/follow" : "https://api.shop.example/v1/seller/unfollow";
            params = new String[] { "seller_id:" + sellerId };
        }
    }
    /** A page of the activity around the signed-in user, with text cursors. */
    public static class ActivityFeed extends PagedRequest<String> {
        public ActivityFeed(Context context) {
            super(context);
            url = "https://api.shop.example/v1/activities";
            jsonKey = "activities";
            allowEmpty = true;
        }

        @Override
        public String parseCursor(Object value) {
            return textCursor(value);
        }
    }
    /** A page of featured posts, with text cursors. */
    public static class FeaturedPosts extends PagedRequest<String> {
        public String cursorParam;
        public String topCursorParam;

        public FeaturedPosts(Context context) {
            super(context);
            url = "https://api.shop.example/v1/featured";
            jsonKey = "posts";
            allowEmpty = true;
        }

        @Override
        public String getQuery() {
            cursor = cursorParam;
            topCursor = topCursorParam;
            return super.getQuery();
        }

        /** Each post holds its object under its type, as the featured item parser reads it. */
        @Override
        public boolean parseResponse(JSONObject json, ResultList list) throws JSONException {
            JSONArray posts = json.optJSONArray(jsonKey);
            for (int i = 0; posts != null && i < posts.length(); i++) {
                list.add(app.data.ObjectJsonParser.parseFeaturedItem(posts.getJSONObject(i)));
            }
            return true;
        }

        @Override
        public String parseCursor(Object value) {
            return textCursor(value);
        }
    }
    /** The categories things on sale fall in. */
    public static class SaleCategories extends ApiRequest {
        public SaleCategories(Context context) {
            super(context);
            url = "https://api.shop.example/v1/sales/categories";
        }
    }
    /** The currencies prices can be shown in. */
    public static class CurrencyList extends PagedRequest<Long> {
        public CurrencyList(Context context) {
            super(context);
            url = "https://api.shop.example/v1/currencies";
            jsonKey = "currencies";
            usePaging = false;
        }
    }
    /** A page of users whose vanity name starts with name. */
    public static class VanityNumberSearch extends PagedRequest<Long> {
        public VanityNumberSearch(Context context, Long cursor, String name) {
            super(context);
            url = "https://api.catalog.example/v1/users/vanity_search";
            query = "&query=" + Uri.encode(name);
            this.cursor = cursor != null && cursor > 0 ? cursor : null;
            jsonKey = "users";
            allowEmpty = true;
        }
    }
    /** Registers the device's push token for the signed-in user, with push on or off. */
    public static class RegisterDeviceToken extends ApiRequest {
        public RegisterDeviceToken(Context context, String token, boolean push) {
            super(context);
            url = "https://api.shop.example/v1/users/register_device";
            params = new String[] { "device_token:" + token, "push:" + push };
        }
    }
    /**
     * Fancies or un-fancies a thing (fancyThing, unfancyThing): the answer is the thing with its
     * new "fancyd" and "fancys". Callers also point it at a thing's or a user's lists.
     */
    public static class FancyThing extends ApiRequest {
        public boolean isFancy;
        public boolean includeLists;

        public FancyThing(Context context) {
            super(context);
        }

        public void fancyThing(long thingId) {
            isFancy = true;
            url = "https://api.shop.example/v1/things/fancy";
            params = new String[] { "thing_id:" + thingId };
        }

        public void unfancyThing(long thingId) {
            isFancy = false;
            url = "https://api.shop.example/v1/things/unfancy";
            params = new String[] { "thing_id:" + thingId };
        }
    }
    /** Deletes a thing the user added. */
    public static class DeleteThing extends ApiRequest {
        public DeleteThing(Context context, long thingId) {
            super(context);
            url = "https://api.shop.example/v1/things/delete";
            params = new String[] { "thing_id:" + thingId };
        }
    }
    /** A thing's short link, in the answer's "short_url". */
    public static class GetThingShortUrl extends ApiRequest {
        public GetThingShortUrl(Context context, long thingId) {
            super(context);
            url = "https://api.shop.example/v1/things/short_url";
            query = "&thing_id=" + thingId;
        }
    }
    /** The categories a thing can be filed under. */
    public static class ThingCategories extends PagedRequest<Long> {
        public ThingCategories(Context context) {
            super(context);
            url = "https://api.shop.example/v1/things/categories";
            usePaging = false;
        }
    }
    /** Saves an article (params "article_id:N", and "action:unsave" to undo). */
    public static class SaveArticle extends ApiRequest {
        public SaveArticle(Context context) {
            super(context);
            url = "https://api.shop.example/v1/articles/save";
        }
    }
    /** An article, by path or id, with up to count of its "things". */
    public static class ArticleInfo extends ApiRequest {
        public ArticleInfo(Context context, String path, int count) {
            super(context);
            url = "https://api.shop.example/v1/articles/info";
            query = "&path=" + Uri.encode(path) + "&count=" + count;
            jsonKey = "article";
        }

        public ArticleInfo(Context context, long articleId, int count) {
            super(context);
            url = "https://api.shop.example/v1/articles/info";
            query = "&article_id=" + articleId + "&count=" + count;
            jsonKey = "article";
        }
    }
    /** A user's list, by the owner's id or name; withContributors adds its "contributors". */
    public static class ListInfo extends ApiRequest {
        public ListInfo(Context context, int userId, int listId, boolean withContributors) {
            this(context, userId, listId);
            query += "&contributors=" + withContributors;
        }

        public ListInfo(Context context, int userId, int listId) {
            super(context);
            init("&user_id=" + userId, listId);
        }

        public ListInfo(Context context, String username, int listId) {
            super(context);
            init("&username=" + Uri.encode(username), listId);
        }

        public ListInfo(Context context, String username, int listId, int count) {
            this(context, username, listId);
            query += "&count=" + count;
        }

        private void init(String who, int listId) {
            url = "https://api.shop.example/v1/lists/info";
            query = who + "&list_id=" + listId;
            jsonKey = "list";
        }
    }
    /** A seller's collection. */
    public static class SellerCollectionInfo extends ApiRequest {
        public SellerCollectionInfo(Context context, int collectionId) {
            super(context);
            url = "https://api.shop.example/v1/seller/collection_info";
            query = "&collection_id=" + collectionId;
            jsonKey = "list";
        }
    }
    /** Changes a list's title, tagline, category, description and privacy. */
    public static class UpdateListInfo extends ApiRequest {
        public UpdateListInfo(Context context, int userId, int listId, String title, String tagline, String category,
                              String description, boolean isPrivate) {
            super(context);
            url = "https://api.shop.example/v1/lists/update";
            params = new String[] { "user_id:" + userId, "list_id:" + listId, "title:" + title, "tagline:" + tagline,
                    "category:" + (category == null ? "" : category), "description:" + description, "private:" + isPrivate };
        }
    }
    /** Sets a list's cover to the picture at path (its size in pixels). */
    public static class UpdateListCoverImage extends ApiRequest {
        public UpdateListCoverImage(Context context, String path, int listId, int width, int height) {
            super(context);
            url = "https://api.shop.example/v1/lists/update_cover";
            params = new String[] { "list_id:" + listId, "cover:" + path, "width:" + width, "height:" + height };
        }
    }
    /** Deletes a list. */
    public static class DeleteList extends ApiRequest {
        public DeleteList(Context context, int userId, int listId) {
            super(context);
            url = "https://api.shop.example/v1/lists/delete";
            params = new String[] { "user_id:" + userId, "list_id:" + listId };
        }
    }
    /** Invites a user to add to a list. */
    public static class InviteListCollaborator extends ApiRequest {
        public InviteListCollaborator(Context context, int userId, int collaboratorId, int listId) {
            super(context);
            url = "https://api.shop.example/v1/lists/add_contributor";
            params = new String[] { "user_id:" + userId, "contributor_id:" + collaboratorId, "list_id:" + listId };
        }
    }
    /** Takes a user off a list's contributors. */
    public static class DeleteListCollaborator extends ApiRequest {
        public DeleteListCollaborator(Context context, int userId, int collaboratorId, int listId) {
            super(context);
            url = "https://api.shop.example/v1/lists/remove_contributor";
            params = new String[] { "user_id:" + userId, "contributor_id:" + collaboratorId, "list_id:" + listId };
        }
    }
    /** The signed-in user's cart ("items", "subtotal_price"); setCartItem or setGiftParams makes it an add. */
    public static class CartItemRequest extends ApiRequest {
        public double price;
        public android.os.Bundle analyticsBundle;

        public CartItemRequest(Context context) {
            super(context);
            url = "https://api.shop.example/rest-api/v1/carts";
        }

        /** Adds quantity of the sale's option to the cart; the answer is the new cart. */
        public void setCartItem(ResponseMap sale, int quantity, int optionId, String affiliateId) {
            method = "POST";
            price = sale.containsKey("price") ? Double.parseDouble(String.valueOf(sale.get("price"))) : 0;
            params = new String[] { "sale_item_id:" + sale.getInt("sale_id"), "quantity:" + quantity,
                    optionId > 0 ? "option_id:" + optionId : null, affiliateId != null ? "campaign:" + affiliateId : null };
        }

        /** As setCartItem; instantOrder marks an item bought at once (the watch's purchase) rather than kept in the cart. */
        public void setCartItem(ResponseMap sale, int quantity, int optionId, String affiliateId, boolean instantOrder) {
            setCartItem(sale, quantity, optionId, affiliateId);
            params = java.util.Arrays.copyOf(params, params.length + 1);
            params[params.length - 1] = "instant_order:" + instantOrder;
        }

        /** Adds a gift card of amount (whole dollars, "50") for the recipient, with the message. */
        public void setGiftParams(String amount, String recipientName, String recipientEmail, String message) {
            method = "POST";
            params = new String[] { "gift_card_amount:" + amount, "recipient_name:" + recipientName, "recipient_email:" + recipientEmail, "gift_card_message:" + message };
        }

        /** Adds one fancy box of the seller's sale, with the buyer's note and the chosen categories' ids ("3,7", or "0"). */
        public void send(int sellerId, int saleItemId, String note, String categories) {
            method = "POST";
            params = new String[] { "seller_id:" + sellerId, "sale_item_id:" + saleItemId, "quantity:1", "note:" + note, "categories:" + categories };
        }
    }
    /**
     * The saved-for-later items, a page at a time; with cartItemIds it moves those cart items
     * there, with itemId it removes that item from it.
     */
    public static class LaterCartItems extends PagedRequest<Long> {
        public int itemId;
        public String cartItemIds;
        /** The page this answer holds and how many there are, from the response. */
        public int currentPage;
        public int pages;

        public LaterCartItems(Context context) {
            this(context, 1);
        }

        public LaterCartItems(Context context, int page) {
            super(context);
            url = "https://api.shop.example/rest-api/v1/carts/later";
            query = "&page=" + page;
            jsonKey = "items";
            allowEmpty = true;
            usePaging = false;
        }

        @Override
        public JSONObject fetch() throws ApiException {
            if (itemId > 0) {
                url = "https://api.shop.example/rest-api/v1/carts/later/" + itemId;
                method = "DELETE";
            } else if (cartItemIds != null) {
                method = "PUT";
                params = new String[] { "ids:" + cartItemIds };
            }
            return super.fetch();
        }

        @Override
        public boolean parseResponse(JSONObject json, ResultList list) throws JSONException {
            currentPage = json.optInt("page", 1);
            pages = json.optInt("total_pages", 1);
            return super.parseResponse(json, list);
        }
    }
    /** One cart item: DELETE removes it, PUT with quantity and option_id changes it. */
    public static class DeleteCartItem extends ApiRequest {
        public DeleteCartItem(Context context, int id) {
            super(context);
            url = "https://api.shop.example/rest-api/v1/carts/" + id;
            method = "DELETE";
        }
    }
    /** POST makes a checkout of the cart; PUT with a JSON body changes it (address, coupon, notes). */
    public static class CheckoutCreate extends ApiRequest {
        public CheckoutCreate(Context context) {
            super(context);
            url = "https://api.shop.example/rest-api/v1/checkout/";
        }

        /** Makes the checkout with a shipping address given as JSON (from a wallet). */
        public void setShippingAddress(String addressJson, boolean express) {
            method = "POST";
            params = new String[] { "payment_gateway:6", "shipping_addr:" + addressJson, express ? "express:true" : null };
        }
    }
    /**
     * The user's saved cards ("cards", by last four digits, and "stripe_publishable_key"); the
     * callers point it at the add, primary and delete paths.
     */
    public static class StripeCards extends ApiRequest {
        public final boolean sameAsShipping;
        public boolean useSandbox;

        public StripeCards(Context context, boolean sameAsShipping) {
            super(context);
            this.sameAsShipping = sameAsShipping;
            url = "https://api.shop.example/v1/stripe/cards";
        }
    }
    /** Starts a gift card purchase from the caller's params; the answer is its checkout. */
    public static class StripePayment extends ApiRequest {
        public StripePayment(Context context) {
            super(context);
            url = "https://api.shop.example/v1/stripe/payment";
        }
    }
    /** Pays a gift card purchase with a saved card; the answer holds the order. */
    public static class StripeConfirmation extends ApiRequest {
        public StripeConfirmation(Context context) {
            super(context);
            url = "https://api.shop.example/v1/stripe/confirm";
        }
    }
    /** An action on a sale at the url the caller sets (subscribe to its restock, or stop). */
    public static class UrlActionRequest extends ApiRequest {
        public UrlActionRequest(Context context) {
            super(context);
            method = "POST";
        }
    }
    /** A payment by another gateway: the loaded cart's (the watch's buy), unless the caller sets url and method. */
    public static class GatewayPayment extends ApiRequest {
        public GatewayPayment(Context context) {
            super(context);
            url = "https://api.shop.example/v1/carts/payment";
            method = "POST";
        }
    }
    /** Pays a checkout with the chosen card; the answer holds the orders made. */
    public static class CheckoutPayment extends ApiRequest {
        public CheckoutPayment(Context context, int checkoutId) {
            super(context);
            url = "https://api.shop.example/rest-api/v1/checkout/" + checkoutId + "/payment";
            method = "POST";
        }

        public String getAppVersion() {
            try {
                return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (Exception e) {
                return "";
            }
        }

        /** The device session id that the fraud check reads. */
        public String getPrefsParam() {
            AppPreferences prefs = AppPreferences.getInstance(context);
            return prefs == null ? "" : prefs.prefs.getString("riskified_token", "");
        }

        public String getOrderedVia() {
            return "ordered_via:android";
        }
    }
    /** One sale with its options. */
    public static class SaleInfo extends ApiRequest {
        public SaleInfo(Context context, int saleId) {
            super(context);
            url = "https://api.shop.example/v1/sales/info";
            query = "&sale_item_id=" + saleId;
            jsonKey = "sale";
        }
    }
    /** A fancy box subscription: read by its id, or changed with setFancyboxAndAddress or setParams; the answer is the subscription. */
    public static class FancyboxSubscription extends ApiRequest {
        public FancyboxSubscription(Context context) {
            super(context);
            url = "https://api.shop.example/v1/fancybox/subscription";
            jsonKey = "subscription";
        }

        public void setFancyboxId(int fancyboxId) {
            query = "&fancybox_id=" + fancyboxId;
        }

        public void setFancyboxAndAddress(int fancyboxId, int addressId) {
            params = new String[] { "fancybox_id:" + fancyboxId, "address_id:" + addressId };
        }

        /** "key:value" changes, the first naming the subscription ("fancybox_id:1"). */
        public void setParams(String[] changes) {
            params = changes;
        }
    }
    /** Cancels a fancy box subscription. */
    public static class CancelFancybox extends ApiRequest {
        public CancelFancybox(Context context, int fancyboxId) {
            super(context);
            url = "https://api.shop.example/v1/fancybox/subscription/cancel";
            params = new String[] { "fancybox_id:" + fancyboxId };
            jsonKey = "subscription";
        }
    }
    /** The user's gift card balance and cards, for a payment gateway. */
    public static class GiftCardBalance extends ApiRequest {
        public GiftCardBalance(Context context, int gateway) {
            super(context);
            url = "https://api.shop.example/v1/giftcards/balance";
            query = "&payment_gateway=" + gateway;
        }
    }
    /** Redeems a gift card code into the user's credit. */
    public static class RedeemGiftCard extends ApiRequest {
        public RedeemGiftCard(Context context, String code) {
            super(context);
            url = "https://api.shop.example/v1/giftcards/redeem";
            params = new String[] { "code:" + code };
        }
    }
    /** The user's shipping addresses. */
    public static class AddressList extends PagedRequest<Long> {
        public AddressList(Context context) {
            super(context);
            url = "https://api.shop.example/v1/users/addresses";
            jsonKey = "addresses";
            allowEmpty = true;
            usePaging = false;
        }
    }
    /** Adds an address from "key:value" fields; the answer has "success" and "address". */
    public static class AddAddress extends ApiRequest {
        public AddAddress(Context context, String[] fields) {
            super(context);
            url = "https://api.shop.example/v1/users/add_address";
            params = fields;
        }
    }
    /** Makes an address the default one. */
    public static class SetDefaultAddress extends ApiRequest {
        public SetDefaultAddress(Context context, int addressId) {
            super(context);
            url = "https://api.shop.example/v1/users/set_default_address";
            params = new String[] { "address_id:" + addressId };
        }
    }
    /** Keywords, users and sellers that match what is typed so far. */
    public static class SearchSuggestions extends ApiRequest {
        public SearchSuggestions(Context context, String text) {
            super(context);
            url = "https://api.shop.example/v1/search/suggestions";
            query = "&query=" + Uri.encode(text);
        }
    }
    /** The signed-in user's recent searches, newest first. */
    public static class SearchHistory extends ApiRequest {
        public SearchHistory(Context context) {
            super(context);
            url = "https://api.shop.example/v1/search/history";
        }

        public void start(final StringListListener listener) {
            start(new ApiListener() {
                @Override
                public void onResult(ResponseMap result) {
                    StringList list = result.getStringList("searches");
                    listener.onResult(list == null ? new StringList() : list);
                }

                @Override
                public void onError(String message) {
                    listener.onError(message);
                }

                @Override
                public void onCancel() {
                    listener.onCancel();
                }
            });
        }
    }
    /** Deletes one search from the history, or with a null query all of it. */
    public static class DeleteSearchHistory extends ApiRequest {
        public DeleteSearchHistory(Context context, String query) {
            super(context);
            url = "https://api.shop.example/v1/search/history/delete";
            params = query == null ? new String[] { "all:true" } : new String[] { "query:" + query };
        }
    }
    /** One user's profile, by username or id. */
    public static class UserInfo extends ApiRequest {
        public UserInfo(Context context, String username) {
            super(context);
            url = "https://api.catalog.example/v1/users/info";
            query = "&username=" + Uri.encode(username);
            jsonKey = "user";
        }

        public UserInfo(Context context, String username, int count) {
            this(context, username);
            query += "&count=" + count;
        }

        public UserInfo(Context context, int userId) {
            super(context);
            url = "https://api.catalog.example/v1/users/info";
            query = "&user_id=" + userId;
            jsonKey = "user";
        }
    }
    /** Invites friends; the caller sets params ("email_addresses:..." or "twitter_ids:..."). */
    public static class InviteFriends extends ApiRequest {
        public InviteFriends(Context context) {
            super(context);
            url = "https://api.catalog.example/v1/users/invite";
        }
    }
    /** The signed-in user's invitations: counts and the latest count of them. */
    public static class ReferralInvites extends ApiRequest {
        public ReferralInvites(Context context, int count) {
            super(context);
            url = "https://api.catalog.example/v1/users/invitations";
            query = "&count=" + count;
        }
    }
    /** A page of the signed-in user's notifications, or with isNotifications off, of userId's activity. */
    public static class ActivityNotifications extends PagedRequest<Long> {
        public boolean isNotifications = true;
        public int userId;

        public ActivityNotifications(Context context, Long cursor, int count) {
            super(context);
            this.cursor = cursor != null && cursor > 0 ? cursor : null;
            limit = count;
            jsonKey = "activities";
            allowEmpty = true;
        }

        @Override
        public String getUrl() {
            return isNotifications ? "https://api.catalog.example/v1/activity/notifications"
                    : "https://api.catalog.example/v1/activity/user";
        }

        @Override
        public String getQuery() {
            return (isNotifications ? "" : "&user_id=" + userId) + super.getQuery();
        }
    }
    /** Follows or unfollows a user's list. */
    public static class FollowList extends ApiRequest {
        public FollowList(Context context, int userId, int listId, boolean follow) {
            super(context);
            url = follow ? "https://api.catalog.example/v1/lists/follow" : "https://api.catalog.example/v1/lists/unfollow";
            params = new String[] { "user_id:" + userId, "list_id:" + listId };
        }
    }
    /** A page of the signed-in user's orders; params adds filters ("&key=value"). */
    public static class OrdersList extends PagedRequest<Long> {
        public OrdersList(Context context, String params, int count, Long cursor) {
            super(context);
            url = "https://api.shop.example/v1/orders";
            query = params;
            limit = count;
            this.cursor = cursor != null && cursor > 0 ? cursor : null;
            jsonKey = "orders";
            allowEmpty = true;
        }
    }
    /** A page of the signed-in user's purchases (one per checkout). */
    public static class PurchasesList extends PagedRequest<Long> {
        public PurchasesList(Context context, int count, Long cursor) {
            super(context);
            url = "https://api.shop.example/v1/purchases";
            limit = count;
            this.cursor = cursor != null && cursor > 0 ? cursor : null;
            jsonKey = "purchases";
            allowEmpty = true;
        }
    }
    /** A page of the credits the signed-in user earned or spent. */
    public static class CreditsList extends PagedRequest<Long> {
        public CreditsList(Context context, int count, Long cursor) {
            super(context);
            url = "https://api.shop.example/v1/credits";
            limit = count;
            this.cursor = cursor != null && cursor > 0 ? cursor : null;
            jsonKey = "credits";
            allowEmpty = true;
        }
    }
    /** A page of the friends the signed-in user invited. */
    public static class ReferralInvitesList extends PagedRequest<Long> {
        public ReferralInvitesList(Context context, int count, Long cursor) {
            super(context);
            url = "https://api.shop.example/v1/referrals";
            limit = count;
            this.cursor = cursor != null && cursor > 0 ? cursor : null;
            jsonKey = "referrals";
            allowEmpty = true;
        }
    }
    /** A page of the gift cards the signed-in user sent or redeemed. */
    public static class GiftCardsList extends PagedRequest<Long> {
        public GiftCardsList(Context context, int count, Long cursor) {
            super(context);
            url = "https://api.shop.example/v1/giftcards";
            limit = count;
            this.cursor = cursor != null && cursor > 0 ? cursor : null;
            jsonKey = "giftcards";
            allowEmpty = true;
        }
    }
    /** The signed-in user's credit balance, referral link and latest credits. */
    public static class CreditSummary extends ApiRequest {
        public CreditSummary(Context context) {
            this(context, 0);
        }

        public CreditSummary(Context context, int count) {
            super(context);
            url = "https://api.shop.example/v1/credits/summary";
            if (count > 0) query = "&count=" + count;
        }
    }
    /** One order of the signed-in user. */
    public static class OrderDetail extends ApiRequest {
        public OrderDetail(Context context, int orderId) {
            super(context);
            url = "https://api.shop.example/v1/orders/detail";
            query = "&order_id=" + orderId;
            jsonKey = "order";
        }
    }
    /** Deletes one of the signed-in user's addresses. */
    public static class DeleteAddress extends ApiRequest {
        public DeleteAddress(Context context, int addressId) {
            super(context);
            url = "https://api.shop.example/v1/users/delete_address";
            params = new String[] { "address_id:" + addressId };
        }
    }
    /** Changes the profile fields given as "name:value"; the answer is the user. */
    public static class UpdateProfile extends ApiRequest {
        public UpdateProfile(Context context, String[] fields) {
            super(context);
            url = "https://api.shop.example/v1/users/update_profile";
            params = fields;
        }
    }
    /** A user update the caller gives url and params. */
    public static class UserUpdateRequest extends ApiRequest {
        public UserUpdateRequest(Context context) {
            super(context);
        }
    }
    /** Changes the password; the server checks the current one. */
    public static class ChangePassword extends ApiRequest {
        public ChangePassword(Context context, String currentPassword, String newPassword) {
            super(context);
            url = "https://api.shop.example/v1/users/change_password";
            params = new String[] { "password:" + currentPassword, "new_password:" + newPassword };
        }
    }
    /** Sends an image file with the form fields. */
    public static class ImageUpload extends ApiRequest {
        public final File file;

        public ImageUpload(Context context, String file) {
            super(context);
            this.file = new File(file);
            params = new String[0];
        }

        @Override
        public RequestBody wrap(FormBody form) {
            MultipartBody.Builder b = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (int i = 0; i < form.size(); i++) b.addFormDataPart(form.name(i), form.value(i));
            b.addFormDataPart("image", file.getName(), RequestBody.create(file, MediaType.parse("image/jpeg")));
            return b.build();
        }
    }
    /** Uploads the signed-in user's profile image; the answer holds its url. */
    public static class UpdateProfileImage extends ImageUpload {
        public UpdateProfileImage(Context context, String file) {
            super(context, file);
            url = "https://api.shop.example/v1/users/update_profile_image";
        }
    }
    /** Uploads the signed-in user's cover image; the answer holds its url. */
    public static class UpdateUserCoverImage extends ImageUpload {
        public UpdateUserCoverImage(Context context, String file) {
            super(context, file);
            url = "https://api.shop.example/v1/users/update_cover_image";
        }
    }
    /** The email notification settings; the caller gives the url. */
    public static class NotificationSettings extends ObjectRequest {
        public NotificationSettings(Context context) {
            super(context);
        }
    }
    /** A request the caller gives url and params. */
    public static class SimpleUrlRequest extends ApiRequest {
        public SimpleUrlRequest(Context context) {
            super(context);
        }
    }
    /** One live chat with its host, times and whether the user subscribed. */
    public static class LiveChatInfo extends ApiRequest {
        public LiveChatInfo(Context context, long liveChatId) {
            super(context);
            url = "https://api.shop.example/v1/livechats/info";
            query = "&livechat_id=" + liveChatId;
            jsonKey = "livechat";
        }
    }
    /**
     * The messages of a live chat in order ("newest" or "oldest"), from a time or a cursor; with
     * repliesFor the replies to that message. The answer has "messages", "cursor", "top_cursor"
     * and "timestamp".
     */
    public static class LiveChatMessages extends ApiRequest {
        public final long liveChatId;
        public String order;
        public long since = -1;
        public String cursor;
        public long repliesFor;

        public LiveChatMessages(Context context, long liveChatId, String order) {
            this(context, liveChatId, order, -1, null);
        }

        public LiveChatMessages(Context context, long liveChatId, String order, long since, String cursor) {
            super(context);
            url = "https://api.shop.example/v1/livechats/messages";
            this.liveChatId = liveChatId;
            this.order = order;
            this.since = since;
            this.cursor = cursor;
        }

        @Override
        public String getQuery() {
            StringBuilder sb = new StringBuilder("&livechat_id=").append(liveChatId);
            if (order != null) sb.append("&order=").append(order);
            if (since >= 0) sb.append("&since=").append(since);
            if (cursor != null) sb.append("&cursor=").append(Uri.encode(cursor));
            if (repliesFor > 0) sb.append("&reply_to=").append(repliesFor);
            return sb.toString();
        }
    }
    /** A page of the users who subscribed to a live chat. */
    public static class LiveChatAttendees extends PagedRequest<Long> {
        public LiveChatAttendees(Context context, long liveChatId) {
            super(context);
            url = "https://api.shop.example/v1/livechats/attendees";
            query = "&livechat_id=" + liveChatId;
            jsonKey = "users";
            allowEmpty = true;
        }
    }
    /** Posts a message, or a reply to one; the answer is the message. */
    public static class PostLiveChatMessage extends ApiRequest {
        public PostLiveChatMessage(Context context, long liveChatId, String message) {
            this(context, liveChatId, 0, message);
        }

        public PostLiveChatMessage(Context context, long liveChatId, long replyTo, String message) {
            super(context);
            url = "https://api.shop.example/v1/livechats/post";
            params = new String[] { "livechat_id:" + liveChatId, replyTo > 0 ? "reply_to:" + replyTo : null, "message:" + message };
            jsonKey = "message";
        }
    }
    /** Deletes one of the user's messages. */
    public static class DeleteLiveChatMessage extends ApiRequest {
        public DeleteLiveChatMessage(Context context, long liveChatId, long messageId) {
            super(context);
            url = "https://api.shop.example/v1/livechats/delete";
            params = new String[] { "livechat_id:" + liveChatId, "message_id:" + messageId };
        }
    }
    /** Subscribes the user to a live chat's start. */
    public static class SubscribeLiveChat extends ApiRequest {
        public SubscribeLiveChat(Context context, long liveChatId) {
            super(context);
            url = "https://api.shop.example/v1/livechats/subscribe";
            params = new String[] { "livechat_id:" + liveChatId };
        }
    }
    /** Ends the user's subscription to a live chat. */
    public static class UnsubscribeLiveChat extends ApiRequest {
        public UnsubscribeLiveChat(Context context, long liveChatId) {
            super(context);
            url = "https://api.shop.example/v1/livechats/unsubscribe";
            params = new String[] { "livechat_id:" + liveChatId };
        }
    }
    /** Likes a message; the answer is the message. */
    public static class VoteLiveChat extends ApiRequest {
        public VoteLiveChat(Context context, long liveChatId, long messageId) {
            super(context);
            url = "https://api.shop.example/v1/livechats/vote";
            params = new String[] { "livechat_id:" + liveChatId, "message_id:" + messageId };
            jsonKey = "message";
        }
    }
    /** Takes back a like; the answer is the message. */
    public static class UnvoteLiveChat extends ApiRequest {
        public UnvoteLiveChat(Context context, long liveChatId, long messageId) {
            super(context);
            url = "https://api.shop.example/v1/livechats/unvote";
            params = new String[] { "livechat_id:" + liveChatId, "message_id:" + messageId };
            jsonKey = "message";
        }
    }
    /** A seller's shop, with count of its things. */
    public static class SellerInfo extends ApiRequest {
        public SellerInfo(Context context, int sellerId, int count) {
            super(context);
            url = "https://api.shop.example/v1/seller/info";
            query = "&seller_id=" + sellerId + "&count=" + count;
            jsonKey = "seller";
        }
    }
    /** The signed-in user's own profile. */
    public static class CurrentUser extends UserInfo {
        public CurrentUser(Context context) {
            super(context, AppPreferences.getInstance(context).getUserId());
        }

        /** Read through the user parser too, for the keys its readers take: the linked networks as "accounts.NAME". */
        @Override
        public ResponseMap parseResponse(JSONObject json) throws JSONException {
            ResponseMap user = super.parseResponse(json);
            UserParser.fillUserFromJson(json.getJSONObject(jsonKey), user);
            return user;
        }
    }
    /** The stores, each with its things. */
    public static class StoreList extends PagedRequest<Long> {
        public StoreList(Context context) {
            super(context);
            url = "https://api.shop.example/v1/stores";
            jsonKey = "stores";
            allowEmpty = true;
        }
    }
    /** The sales running now, one item a sale. */
    public static class DealList extends PagedRequest<Long> {
        public DealList(Context context) {
            super(context);
            url = "https://api.shop.example/v1/deals";
            jsonKey = "deals";
            allowEmpty = true;
        }
    }
    /** A page of the users who saved things of a seller's store. */
    public static class SellerContributors extends PagedRequest<Long> {
        public SellerContributors(Context context, int sellerId, int cursor) {
            super(context);
            url = "https://api.shop.example/v1/seller/contributors";
            query = "&seller_id=" + sellerId + "&thumbnail=160";
            this.cursor = cursor > 0 ? (long) cursor : null;
            jsonKey = "users";
            allowEmpty = true;
        }
    }
}
