// Stand-in for the app's API server: in memory, seeded from seed.json beside this file.
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the API paths the app calls from its state (users, stores, things with sales, lists,
 * comments, navigation, trending), and changes that state on writes. Lists page by id: "cursor" is
 * the last id of the previous page, "next_cursor" the last id of this one (0 at the end). An
 * unknown path answers 404.
 */
public class ApiServer {
    public static final String SEED = "stubs/apiserver/seed.json";

    public final JSONObject state;
    public final List<String> exposures = new ArrayList<>();
    private HttpServer server;

    public ApiServer(JSONObject seed) {
        this.state = seed;
    }

    /** Starts a server seeded from seed.json on a free loopback port. */
    public static ApiServer start() throws IOException {
        try {
            ApiServer s = new ApiServer(new JSONObject(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8)));
            s.listen();
            return s;
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    public void listen() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base URL to give the app's API host setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        int code = 200;
        JSONObject out;
        try {
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/json") && body.length > 0) {
                JSONObject json = new JSONObject(new String(body, StandardCharsets.UTF_8));
                for (java.util.Iterator<String> it = json.keys(); it.hasNext(); ) {
                    String k = it.next();
                    q.put(k, json.get(k).toString());
                }
                q.put("__body", json.toString());
            } else {
                q.putAll(params(new String(body, StandardCharsets.UTF_8)));
            }
            out = route(ex.getRequestURI().getPath(), q);
            if (out == null) {
                code = 404;
                out = new JSONObject().put("error", "not found: " + ex.getRequestURI().getPath());
            } else if (out.has("error")) {
                code = out.optInt("code", 400);
                out.remove("code");
            }
        } catch (JSONException | RuntimeException e) {
            code = 400;
            out = new JSONObject();
            try {
                out.put("error", String.valueOf(e.getMessage()));
            } catch (JSONException ignored) {
                // a string always goes in
            }
        }
        byte[] bytes = out.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private JSONObject route(String path, Map<String, String> q) throws JSONException {
        JSONObject me = userByToken(q.get("token"));
        switch (path) {
            case "/v1/trending_items": return trending(q);
            case "/v1/contents/navigation": return new JSONObject().put("navigation", state.getJSONArray("navigation"));
            case "/rest-api/v1/log/exposed":
                exposures.add(q.get("__body"));
                return new JSONObject().put("status", "ok");
            // things
            case "/v1/things/feed":
            case "/v1/things/timeline":
            case "/v1/shop/browse":
            case "/v1/shop/editor_picked":
            case "/v1/things/random":
            case "/v1/fancybox":
            case "/v1/gifts/recommend":
            case "/v1/sales/sameday_delivery":
            case "/v1/shop/sales":
                return page("things", things(q, false), q, me);
            case "/v1/things/browse": return page("things", things(q, false), q, me);
            case "/v1/things/search": return page("things", things(q, true), q, me);
            case "/v1/things/popular":
            case "/v1/things/recommend":
                return page("posts", things(q, false), q, me);
            case "/v1/things/shuffle": {
                JSONArray all = things(q, false);
                long current = num(q.get("current_thing_id"));
                JSONArray one = new JSONArray();
                for (int i = 0; i < all.length(); i++) {
                    if (all.getJSONObject(i).getLong("id") != current) {
                        one.put(all.getJSONObject(i));
                        break;
                    }
                }
                return page("thing", one, q, me);
            }
            case "/v1/sales/list":
            case "/v1/sales/popular":
                return page("sales", things(q, false), q, me);
            case "/v1/users/collection":
            case "/v1/users/added":
                return page("collection", byIds(state.getJSONArray("things"), savedBy(num(q.get("user_id")), path.endsWith("added"))), q, me);
            case "/v1/lists/collection":
            case "/v1/gifts/collections":
            case "/v1/seller/collection": {
                JSONObject list = find("lists", num(q.containsKey("list_id") ? q.get("list_id") : q.containsKey("id") ? q.get("id") : q.get("collection_id")));
                JSONArray ids = list == null ? new JSONArray() : list.getJSONArray("things");
                return page(path.startsWith("/v1/seller") ? "items" : "collection", byIds(state.getJSONArray("things"), ids), q, me);
            }
            // users
            case "/v1/users/followers": return page("followers", byIds(state.getJSONArray("users"), followersOf(num(q.get("user_id")))), q, me);
            case "/v1/users/following": return page("following", byIds(state.getJSONArray("users"), following(find("users", num(q.get("user_id"))))), q, me);
            case "/v1/lists/followers": {
                JSONObject list = find("lists", num(q.get("list_id")));
                return page("users", byIds(state.getJSONArray("users"), list == null ? new JSONArray() : list.getJSONArray("followers")), q, me);
            }
            case "/v1/seller/followers": {
                JSONObject store = find("stores", num(q.get("seller_id")));
                return page("users", byIds(state.getJSONArray("users"), store == null ? new JSONArray() : store.getJSONArray("followers")), q, me);
            }
            case "/v1/things/users_who_saved": {
                JSONObject thing = find("things", num(q.get("thing_id")));
                return page("users", byIds(state.getJSONArray("users"), thing == null ? new JSONArray() : thing.getJSONArray("savers")), q, me);
            }
            case "/v1/users/search":
            case "/v1/users/search_by_name":
                return page("users", users(q.get("query"), null), q, me);
            case "/v1/users/find_by_emails": return page("users", users(null, new JSONArray(q.get("emails"))), q, me);
            case "/v1/users/who_to_follow":
            case "/v1/users/top_contributors":
            case "/v1/users/find_friends":
            case "/v1/users/find_friends_invite":
                return page("users", users(null, null), q, me);
            case "/v1/users/follow":
            case "/v1/users/unfollow": {
                if (me == null) return new JSONObject().put("error", "login required").put("code", 401);
                JSONObject target = find("users", num(q.get("user_id")));
                if (target == null) return new JSONObject().put("error", "no such user").put("code", 404);
                JSONArray following = following(me);
                remove(following, target.getLong("id"));
                if (path.endsWith("/follow")) following.put(target.getLong("id"));
                return new JSONObject().put("status", "ok").put("following", path.endsWith("/follow"));
            }
            case "/v1/users/register_device": {
                if (me == null) return new JSONObject().put("error", "login required").put("code", 401);
                me.put("device_token", q.get("device_token")).put("push", "true".equals(q.get("push")));
                return new JSONObject().put("status", "ok");
            }
            case "/v1/things/info": {
                JSONObject thing = find("things", num(q.get("thing_id")));
                if (thing == null) return new JSONObject().put("error", "no such thing").put("code", 404);
                return new JSONObject().put("thing", thing(thing, me));
            }
            case "/v1/things/multi": {
                JSONObject thing = find("things", num(q.get("thing_id")));
                if (thing == null) return new JSONObject().put("error", "no such thing").put("code", 404);
                JSONObject out = new JSONObject().put("thing", thing(thing, me));
                JSONArray recommends = new JSONArray();
                JSONArray all = things(new HashMap<String, String>(), false);
                for (int i = 0; i < all.length(); i++) {
                    JSONObject t = all.getJSONObject(i);
                    if (t.getLong("id") != thing.getLong("id") && t.optString("category").equals(thing.optString("category"))) recommends.put(thing(t, me));
                }
                out.put("recommends", recommends);
                JSONArray users = new JSONArray();
                JSONArray savers = byIds(state.getJSONArray("users"), thing.getJSONArray("savers"));
                for (int i = 0; i < savers.length() && i < num(q.get("users_count")); i++) users.put(user(savers.getJSONObject(i), me));
                out.put("users", users);
                JSONArray collections = new JSONArray();
                JSONArray lists = state.getJSONArray("lists");
                for (int i = 0; i < lists.length() && collections.length() < num(q.get("collections_count")); i++) {
                    if (contains(lists.getJSONObject(i).getJSONArray("things"), thing.get("id"))) collections.put(lists.getJSONObject(i));
                }
                out.put("collections", collections);
                JSONObject store = storeOf(thing.getLong("user_id"));
                if ("true".equals(q.get("shop")) && store != null) out.put("shop", store);
                return out;
            }
            case "/v1/seller/follow":
            case "/v1/seller/unfollow": {
                if (me == null) return new JSONObject().put("error", "login required").put("code", 401);
                JSONObject store = storeOf(num(q.get("seller_id")));
                if (store == null) return new JSONObject().put("error", "no such seller").put("code", 404);
                remove(store.getJSONArray("followers"), me.getLong("id"));
                if (path.endsWith("/follow")) store.getJSONArray("followers").put(me.getLong("id"));
                return new JSONObject().put("follow", path.endsWith("/follow"));
            }
            case "/v1/activities": {
                JSONArray comments = state.getJSONArray("comments");
                JSONArray out = new JSONArray();
                for (int i = comments.length() - 1; i >= 0; i--) {
                    JSONObject c = comments.getJSONObject(i);
                    out.put(new JSONObject().put("id", c.getLong("id")).put("activity_id", String.valueOf(c.getLong("id")))
                            .put("type", "comment").put("comment", c.getString("comment"))
                            .put("user", user(find("users", c.getLong("user_id")), me)).put("thing", thing(find("things", c.getLong("thing_id")), me)));
                }
                return page("activities", out, q, me);
            }
            case "/v1/featured": {
                JSONArray all = things(new HashMap<String, String>(), false);
                JSONArray out = new JSONArray();
                for (int i = 0; i < all.length(); i++) {
                    JSONObject t = all.getJSONObject(i);
                    out.put(new JSONObject().put("id", t.getLong("id")).put("featured_id", String.valueOf(t.getLong("id"))).put("thing", thing(t, me)));
                }
                return page("posts", out, q, me);
            }
            case "/v1/sales/categories": {
                Map<String, Integer> counts = new java.util.TreeMap<>();
                JSONArray all = state.getJSONArray("things");
                for (int i = 0; i < all.length(); i++) {
                    JSONObject t = all.getJSONObject(i);
                    if (t.getJSONArray("sales").length() > 0) counts.merge(t.getString("category"), 1, Integer::sum);
                }
                JSONArray out = new JSONArray();
                for (Map.Entry<String, Integer> e : counts.entrySet()) out.put(new JSONObject().put("key", e.getKey()).put("count", e.getValue()));
                return new JSONObject().put("categories", out);
            }
            case "/v1/currencies": return new JSONObject().put("currencies", state.getJSONArray("currencies"));
            case "/v1/users/vanity_search": {
                JSONArray all = state.getJSONArray("users");
                JSONArray out = new JSONArray();
                for (int i = 0; i < all.length(); i++) {
                    if (all.getJSONObject(i).getString("username").startsWith(String.valueOf(q.get("query")))) out.put(all.getJSONObject(i));
                }
                return page("users", out, q, me);
            }
            case "/v1/users/lists": {
                JSONObject owner = q.containsKey("username") ? userByName(q.get("username")) : find("users", num(q.get("user_id")));
                return page("lists", listsOf(owner == null ? -1 : owner.getLong("id")), q, me);
            }
            case "/v1/seller/collections": {
                JSONObject store = find("stores", num(q.get("seller_id")));
                return page("collections", listsOf(store == null ? -1 : store.getLong("user_id")), q, me);
            }
            case "/v1/things/add_comment": {
                if (me == null) return new JSONObject().put("error", "login required").put("code", 401);
                JSONObject thing = find("things", num(q.get("thing_id")));
                if (thing == null) return new JSONObject().put("error", "no such thing").put("code", 404);
                JSONArray comments = state.getJSONArray("comments");
                JSONObject comment = new JSONObject().put("id", 301 + comments.length()).put("thing_id", thing.getLong("id"))
                        .put("user_id", me.getLong("id")).put("comment", q.get("comment"));
                comments.put(comment);
                return new JSONObject().put("comment", new JSONObject(comment.toString()).put("user", user(me, me)));
            }
            default:
                return null;
        }
    }

    private JSONObject trending(Map<String, String> q) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray items = state.getJSONArray("trending");
        for (int i = 0; i < items.length(); i++) {
            JSONObject t = items.getJSONObject(i);
            switch (t.getString("type")) {
                case "store": {
                    JSONObject store = new JSONObject(find("stores", t.getLong("id")).toString());
                    store.put("type", "store");
                    store.put("user", user(find("users", store.getLong("user_id")), null));
                    store.put("num_followers", store.getJSONArray("followers").length());
                    JSONArray things = new JSONArray();
                    JSONArray all = state.getJSONArray("things");
                    for (int j = 0; j < all.length(); j++) {
                        if (all.getJSONObject(j).getLong("user_id") == store.getLong("user_id")) things.put(thing(all.getJSONObject(j), null));
                    }
                    store.put("things", things).put("num_products", things.length());
                    out.put(store);
                    break;
                }
                case "thing":
                    out.put(thing(find("things", t.getLong("id")), null).put("type", "thing"));
                    break;
                default:
                    out.put(t);
            }
        }
        return new JSONObject().put("trending_items", out);
    }

    /** Things, newest first; with search, those whose name holds the query. */
    private JSONArray things(Map<String, String> q, boolean search) throws JSONException {
        JSONArray all = state.getJSONArray("things");
        JSONArray out = new JSONArray();
        String query = q.get("query");
        String category = q.get("category");
        for (int i = all.length() - 1; i >= 0; i--) {
            JSONObject t = all.getJSONObject(i);
            if (search && (query == null || !t.getString("name").toLowerCase().contains(query.toLowerCase()))) continue;
            if (category != null && !category.equals(t.optString("category"))) continue;
            if (q.containsKey("seller_id") && t.getLong("user_id") != num(q.get("seller_id"))) continue;
            out.put(t);
        }
        return out;
    }

    private JSONArray users(String name, JSONArray emails) throws JSONException {
        JSONArray all = state.getJSONArray("users");
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject u = all.getJSONObject(i);
            if (name != null && !(u.getString("username") + " " + u.getString("fullname")).toLowerCase().contains(name.toLowerCase())) continue;
            if (emails != null && !contains(emails, u.getString("email"))) continue;
            out.put(u);
        }
        return out;
    }

    /**
     * One page of items under key: after the "cursor" id (or from "page"), "count" long, or
     * newer than "top_cursor".
     */
    private JSONObject page(String key, JSONArray items, Map<String, String> q, JSONObject me) throws JSONException {
        int count = q.containsKey("count") ? (int) num(q.get("count")) : 20;
        long cursor = num(q.get("cursor"));
        long top = num(q.get("top_cursor"));
        int start = q.containsKey("page") ? (int) Math.max(0, num(q.get("page")) - 1) * count : 0;
        for (int i = 0; cursor > 0 && i < items.length(); i++) {
            if (items.getJSONObject(i).getLong("id") == cursor) start = i + 1;
        }
        JSONArray out = new JSONArray();
        int i = start;
        for (; i < items.length() && out.length() < count; i++) {
            JSONObject item = items.getJSONObject(i);
            if (top > 0 && item.getLong("id") <= top) break;
            out.put(item.has("sales") ? thing(item, me) : item.has("username") ? user(item, me) : item);
        }
        long next = i < items.length() && out.length() > 0 ? out.getJSONObject(out.length() - 1).getLong("id") : 0;
        JSONObject res = new JSONObject().put(key, out).put("next_cursor", next);
        if (items.length() > 0) res.put("top_cursor", items.getJSONObject(0).getLong("id"));
        return res;
    }

    private JSONObject thing(JSONObject t, JSONObject me) throws JSONException {
        JSONObject out = new JSONObject(t.toString());
        out.put("thing_id", t.getLong("id"));
        out.put("user", user(find("users", t.getLong("user_id")), me));
        out.put("fancys", t.getJSONArray("savers").length());
        out.put("fancyd", me != null && contains(t.getJSONArray("savers"), me.get("id")));
        return out;
    }

    private JSONObject user(JSONObject u, JSONObject me) throws JSONException {
        JSONObject out = new JSONObject();
        for (String k : new String[] { "id", "username", "fullname", "image_url" }) out.put(k, u.get(k));
        out.put("user_id", u.getLong("id"));
        out.put("num_followers", followersOf(u.getLong("id")).length());
        out.put("following", me != null && contains(following(me), u.get("id")));
        return out;
    }

    private JSONArray followersOf(long userId) throws JSONException {
        JSONArray users = state.getJSONArray("users");
        JSONArray out = new JSONArray();
        for (int i = 0; i < users.length(); i++) {
            if (contains(following(users.getJSONObject(i)), userId)) out.put(users.getJSONObject(i).getLong("id"));
        }
        return out;
    }

    private static JSONArray following(JSONObject user) throws JSONException {
        if (user == null) return new JSONArray();
        if (!user.has("following")) user.put("following", new JSONArray());
        return user.getJSONArray("following");
    }

    /** Ids of the things a user saved (or, with added, posted). */
    private JSONArray savedBy(long userId, boolean added) throws JSONException {
        JSONArray all = state.getJSONArray("things");
        JSONArray out = new JSONArray();
        for (int i = all.length() - 1; i >= 0; i--) {
            JSONObject t = all.getJSONObject(i);
            if (added ? t.getLong("user_id") == userId : contains(t.getJSONArray("savers"), userId)) out.put(t.getLong("id"));
        }
        return out;
    }

    private static JSONArray byIds(JSONArray all, JSONArray ids) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            for (int j = 0; j < all.length(); j++) {
                if (all.getJSONObject(j).getLong("id") == ids.getLong(i)) out.put(all.getJSONObject(j));
            }
        }
        return out;
    }

    private JSONObject find(String table, long id) throws JSONException {
        JSONArray rows = state.getJSONArray(table);
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getLong("id") == id) return rows.getJSONObject(i);
        }
        return null;
    }

    /** A user's lists, each with its things. */
    private JSONArray listsOf(long userId) throws JSONException {
        JSONArray all = state.getJSONArray("lists");
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject list = all.getJSONObject(i);
            if (list.getLong("user_id") != userId) continue;
            JSONObject row = new JSONObject(list.toString());
            row.put("things", byIds(state.getJSONArray("things"), list.getJSONArray("things")));
            out.put(row);
        }
        return out;
    }

    private JSONObject storeOf(long userId) throws JSONException {
        JSONArray stores = state.getJSONArray("stores");
        for (int i = 0; i < stores.length(); i++) {
            if (stores.getJSONObject(i).getLong("user_id") == userId) return stores.getJSONObject(i);
        }
        return null;
    }

    private JSONObject userByName(String name) throws JSONException {
        JSONArray users = state.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("username").equals(name)) return users.getJSONObject(i);
        }
        return null;
    }

    private JSONObject userByToken(String token) throws JSONException {
        JSONArray users = state.getJSONArray("users");
        for (int i = 0; token != null && i < users.length(); i++) {
            if (token.equals(users.getJSONObject(i).optString("token"))) return users.getJSONObject(i);
        }
        return null;
    }

    private static boolean contains(JSONArray a, Object v) {
        for (int i = 0; i < a.length(); i++) {
            if (String.valueOf(a.opt(i)).equals(String.valueOf(v))) return true;
        }
        return false;
    }

    private static void remove(JSONArray a, long v) {
        for (int i = a.length() - 1; i >= 0; i--) {
            if (a.optLong(i) == v) a.remove(i);
        }
    }

    private static long num(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            q.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }
}
