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
    /** The seed's image host, and the placeholder images this server serves in its place: one for each kind of image. */
    static final String MEDIA = "http://media.example/", MEDIA_FILES = "stubs/apiserver/media";
    public final JSONObject state;
    public final List<String> exposures = new ArrayList<>();
    /** Whether a charge to a card goes through; off, every charge answers unpaid. Only tests turn it on. */
    public boolean chargesPaid;
    private HttpServer server;
    public ApiServer(JSONObject seed) {
        this.state = seed;
        shopFields();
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
        try {
            media(state);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
    /** Names the images at this server: a value at the seed's image host moves to /media/ here. */
    private Object media(Object v) throws JSONException {
        if (v instanceof String && ((String) v).startsWith(MEDIA)) return url() + "/media/" + ((String) v).substring(MEDIA.length());
        if (v instanceof JSONObject) {
            for (java.util.Iterator<String> it = ((JSONObject) v).keys(); it.hasNext(); ) {
                String k = it.next();
                ((JSONObject) v).put(k, media(((JSONObject) v).get(k)));
            }
        }
        for (int i = 0; v instanceof JSONArray && i < ((JSONArray) v).length(); i++) ((JSONArray) v).put(i, media(((JSONArray) v).get(i)));
        return v;
    }
    /** The placeholder image of a name under /media/KIND/ (t things, u users, s stores, l lists, a articles, h hotels, n navigation). */
    private void image(HttpExchange ex) throws IOException {
        String[] parts = ex.getRequestURI().getPath().split("/");
        java.nio.file.Path file = Paths.get(MEDIA_FILES, (parts.length > 3 ? parts[2] : "") + ".png");
        byte[] bytes = Files.isRegularFile(file) ? Files.readAllBytes(file) : new byte[0];
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.getResponseHeaders().set("Cache-Control", "public, max-age=86400");
        ex.sendResponseHeaders(bytes.length > 0 ? 200 : 404, bytes.length > 0 ? bytes.length : -1);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
    /** The base URL to give the app's API host setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }
    public void stop() {
        server.stop(0);
    }
    private synchronized void handle(HttpExchange ex) throws IOException {
        if (ex.getRequestURI().getPath().startsWith("/media/")) {
            image(ex);
            return;
        }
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
            } else if (type != null && type.startsWith("multipart/form-data")) {
                // form fields of an upload; the file part is only noted by its name
                String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
                for (String part : new String(body, StandardCharsets.ISO_8859_1).split(java.util.regex.Pattern.quote(boundary))) {
                    int head = part.indexOf("\r\n\r\n");
                    java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(part);
                    if (head < 0 || !name.find()) continue;
                    q.put(name.group(1), name.group(3) != null ? name.group(3) : new String(part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            } else {
                q.putAll(params(new String(body, StandardCharsets.UTF_8)));
            }
            q.put("__method", ex.getRequestMethod());
            q.put("__host", String.valueOf(ex.getRequestHeaders().getFirst("Host")));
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
            case "/v1/contents/strings": return new JSONObject().put("strings", state.getJSONObject("content_strings"));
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
            case "/v1/things/search": {
                if (me != null && q.get("query") != null) remember(me, q.get("query"));
                return page("things", things(q, true), q, me);
            }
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
                // the gift shop's host answers inside "response"
                if (q.get("__host").startsWith("api.giftshop.")) return new JSONObject().put("response", page("users", users(q.get("query"), null), q, me));
                return page("users", users(q.get("query"), null), q, me);
            case "/v1/users/find_by_emails": return page("users", users(null, new JSONArray(q.get("emails"))), q, me);
            case "/v1/users/top_contributors": {
                // the request names no store or list: the other users who posted the catalog's things, most things first
                JSONArray others = others(me, null), things = state.getJSONArray("things");
                List<JSONObject> posters = new ArrayList<>();
                Map<Long, Integer> posted = new HashMap<>();
                for (int i = 0; i < things.length(); i++) posted.merge(things.getJSONObject(i).getLong("user_id"), 1, Integer::sum);
                for (int i = 0; i < others.length(); i++) if (posted.containsKey(others.getJSONObject(i).getLong("id"))) posters.add(others.getJSONObject(i));
                posters.sort((a, b) -> posted.get(b.optLong("id")) - posted.get(a.optLong("id")));
                return page("users", new JSONArray(posters), q, me);
            }
            case "/v1/users/who_to_follow":
            case "/v1/users/recommended":
                return page("users", others(me, null), q, me);
            case "/v1/users/find_friends":
            case "/v1/users/find_friends_invite": {
                // the users whose accounts are linked with the network asked for ("fb", "tw", "google"), by their name and id there
                String network = "fb".equals(q.get("type")) ? "facebook" : "tw".equals(q.get("type")) ? "twitter" : "google";
                JSONObject out = page("users", others(me, network), q, me);
                for (int i = 0; i < out.getJSONArray("users").length(); i++) {
                    JSONObject u = out.getJSONArray("users").getJSONObject(i);
                    u.put("name", u.getString("fullname")).put(network + "_id", accountOf(u.getLong("id")).optLong(network + "_id"));
                }
                return out;
            }
            case "/v1/users/follow":
            case "/v1/users/unfollow": {
                if (me == null) return new JSONObject().put("error", "login required").put("code", 401);
                JSONObject target = find("users", num(q.get("user_id")));
                if (target == null) return new JSONObject().put("error", "no such user").put("code", 404);
                JSONArray following = following(me);
                remove(following, target.getLong("id"));
                if (path.endsWith("/follow")) {
                    following.put(target.getLong("id"));
                    JSONArray activities = state.getJSONArray("activities");
                    activities.put(new JSONObject().put("id", activities.length() + 1).put("type", "follow")
                            .put("user_id", target.getLong("id")).put("actor_id", me.getLong("id")));
                }
                return new JSONObject().put("status", "ok").put("follow", path.endsWith("/follow"));
            }
            case "/v1/users/show": {
                // a thing shown to a user, with the sender's message: kept in the recipient's shown list
                if (me == null) return new JSONObject().put("error", "login required").put("code", 401);
                JSONObject target = find("users", num(q.get("user_id")));
                if (target == null) return new JSONObject().put("error", "no such user").put("code", 404);
                if (find("things", num(q.get("id"))) == null) return new JSONObject().put("error", "no such thing").put("code", 404);
                listOf(target, "shown").put(new JSONObject().put("thing_id", num(q.get("id"))).put("user_id", me.getLong("id"))
                        .put("message", q.getOrDefault("message", "")));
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
                    JSONObject user = user(find("users", c.getLong("user_id")), me);
                    JSONObject thing = thing(find("things", c.getLong("thing_id")), me);
                    // type 1 from a user (subtype 1) on a thing: the user phrased in "objs", the thing in "target_objs"
                    out.put(new JSONObject().put("id", c.getLong("id")).put("activity_id", String.valueOf(c.getLong("id")))
                            .put("type", 1).put("subtype", 1).put("comment", c.getString("comment"))
                            .put("user", user).put("thing", thing).put("target", thing)
                            .put("objs", new JSONArray().put(new JSONObject().put("type", 1).put("target", user)))
                            .put("target_objs", new JSONArray().put(new JSONObject().put("type", 4).put("title", thing.getString("name")))));
                    // and the comment itself, type 3: the comment as the first phrased object, the thing under the target's "target"
                    out.put(new JSONObject().put("id", 1000 + c.getLong("id")).put("activity_id", "comment-" + c.getLong("id")).put("type", 3)
                            .put("user", user).put("target", new JSONObject().put("target", thing))
                            .put("objs", new JSONArray().put(new JSONObject().put("type", 1).put("target", user).put("comment", c.getString("comment")))));
                }
                return page("activities", out, q, me);
            }
            case "/v1/featured": {
                JSONArray all = things(new HashMap<String, String>(), false);
                JSONArray out = new JSONArray();
                for (int i = 0; i < all.length(); i++) {
                    JSONObject t = all.getJSONObject(i);
                    out.put(new JSONObject().put("id", t.getLong("id")).put("type", "thing").put("object", thing(t, me)));
                }
                // then the other users, to follow
                JSONArray users = state.getJSONArray("users");
                for (int i = 0; i < users.length(); i++) {
                    JSONObject u = users.getJSONObject(i);
                    if (me == null || u.getLong("id") != me.getLong("id")) out.put(new JSONObject().put("id", u.getLong("id")).put("type", "user").put("object", user(u, me)));
                }
                // then the lists, as collections, and the articles
                JSONArray lists = state.getJSONArray("lists");
                for (int i = 0; i < lists.length(); i++) {
                    JSONObject l = list(lists.getJSONObject(i), me);
                    out.put(new JSONObject().put("type", "fancylist").put("object", l));
                }
                JSONArray articles = state.getJSONArray("articles");
                for (int i = 0; i < articles.length(); i++) out.put(new JSONObject().put("type", "article").put("object", articles.getJSONObject(i)));
                // each post its own number, newest highest, for the cursors (a list's and a thing's ids may meet)
                for (int i = 0; i < out.length(); i++) out.getJSONObject(i).put("id", out.length() - i);
                return page("posts", out, q, me);
            }
            case "/v1/sales/categories": {
                // the store's category tree, from its navigation; all_options holds each category by its value
                JSONObject all = new JSONObject();
                return new JSONObject().put("label", "All").put("value", "").put("options", categories(state.getJSONArray("navigation"), all)).put("all_options", all);
            }
            case "/v1/currencies": return new JSONObject().put("currencies", state.getJSONArray("currencies"));
            case "/v1/currency/rate": { // the rate of one currency to the dollar, from the seed's list
                JSONArray all = state.getJSONArray("currencies");
                for (int i = 0; i < all.length(); i++) {
                    JSONObject c = all.getJSONObject(i);
                    if (c.getString("code").equals(q.get("currency_code"))) return new JSONObject().put("currency_code", c.getString("code")).put("rate", c.getDouble("rate"));
                }
                return new JSONObject().put("error", "no such currency").put("code", 404);
            }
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
            // activity
            case "/v1/activity/notifications":
            case "/v1/activity/user": {
                if (me == null && path.endsWith("/notifications")) return new JSONObject().put("error", "login required").put("code", 401);
                return page("activities", activities(path, me, num(q.get("user_id"))), q, me);
            }
            case "/v1/lists/follow":
            case "/v1/lists/unfollow": {
                if (me == null) return new JSONObject().put("error", "login required").put("code", 401);
                JSONObject list = find("lists", num(q.get("list_id")));
                if (list == null) return new JSONObject().put("error", "no such list").put("code", 404);
                remove(list.getJSONArray("followers"), me.getLong("id"));
                if (path.endsWith("/follow")) list.getJSONArray("followers").put(me.getLong("id"));
                return new JSONObject().put("status", "ok").put("following", path.endsWith("/follow"));
            }
            case "/v1/things/fancy":
            case "/v1/things/unfancy": {
                if (me == null) return new JSONObject().put("error", "login required").put("code", 401);
                JSONObject thing = find("things", num(q.get("thing_id")));
                if (thing == null) return new JSONObject().put("error", "no such thing").put("code", 404);
                remove(thing.getJSONArray("savers"), me.getLong("id"));
                if (path.endsWith("/fancy")) thing.getJSONArray("savers").put(me.getLong("id"));
                return thing(thing, me);
            }
            case "/v1/things/add": {
                if (me == null) return new JSONObject().put("error", "login required").put("code", 401);
                if (q.getOrDefault("name", "").trim().isEmpty()) return new JSONObject().put("error", "A thing needs a name.");
                JSONArray things = state.getJSONArray("things");
                long id = 101;
                for (int i = 0; i < things.length(); i++) id = Math.max(id, things.getJSONObject(i).getLong("id") + 1);
                JSONObject thing = new JSONObject().put("id", id).put("name", q.get("name").trim()).put("user_id", me.getLong("id"))
                        .put("url", q.getOrDefault("url", "")).put("image_url", q.containsKey("image") ? url() + "/media/t/" + id + ".jpg" : q.getOrDefault("image_url", ""))
                        .put("savers", new JSONArray()).put("sales", new JSONArray());
                things.put(thing);
                return new JSONObject().put("thing", thing(thing, me));
            }
            case "/v1/articles/info":
            case "/v1/articles/save": {
                JSONObject article = null;
                JSONArray articles = state.getJSONArray("articles");
                for (int i = 0; i < articles.length(); i++) {
                    JSONObject a = articles.getJSONObject(i);
                    if (a.getLong("id") == num(q.get("article_id")) || a.getString("path").equals(q.get("path"))) article = a;
                }
                if (article == null) return new JSONObject().put("error", "no such article").put("code", 404);
                if (path.endsWith("/save")) {
                    if (me == null) return new JSONObject().put("error", "login required").put("code", 401);
                    remove(article.getJSONArray("savers"), me.getLong("id"));
                    if (!"unsave".equals(q.get("action"))) article.getJSONArray("savers").put(me.getLong("id"));
                }
                JSONObject out = new JSONObject(article.toString());
                JSONArray things = new JSONArray();
                JSONArray ids = article.getJSONArray("things");
                for (int i = 0; i < ids.length() && i < (q.containsKey("count") ? num(q.get("count")) : ids.length()); i++) {
                    things.put(thing(find("things", ids.getLong(i)), me));
                }
                out.put("things", things).put("save_count", article.getJSONArray("savers").length())
                        .put("saved", me != null && contains(article.getJSONArray("savers"), me.get("id")));
                return path.endsWith("/save") ? out : new JSONObject().put("article", out);
            }
            case "/v1/things/delete": {
                if (me == null) return new JSONObject().put("error", "login required").put("code", 401);
                JSONArray things = state.getJSONArray("things");
                for (int i = 0; i < things.length(); i++) {
                    JSONObject t = things.getJSONObject(i);
                    if (t.getLong("id") == num(q.get("thing_id")) && t.getLong("user_id") == me.getLong("id")) {
                        things.remove(i);
                        return new JSONObject().put("status", "ok");
                    }
                }
                return new JSONObject().put("error", "not your thing").put("code", 403);
            }
            case "/v1/things/short_url": {
                JSONObject thing = find("things", num(q.get("thing_id")));
                if (thing == null) return new JSONObject().put("error", "no such thing").put("code", 404);
                return new JSONObject().put("short_url", "http://link.example/t/" + thing.getLong("id"));
            }
            case "/v1/things/categories": {
                JSONArray all = state.getJSONArray("things");
                JSONArray categories = new JSONArray();
                for (int i = 0; i < all.length(); i++) {
                    String c = all.getJSONObject(i).optString("category");
                    if (!c.isEmpty() && !contains(categories, c)) categories.put(c);
                }
                return new JSONObject().put("categories", categories);
            }
            case "/v1/things/comments": {
                JSONArray all = state.getJSONArray("comments");
                JSONArray out = new JSONArray();
                for (int i = 0; i < all.length(); i++) {
                    JSONObject c = all.getJSONObject(i);
                    if (c.getLong("thing_id") != num(q.get("thing_id"))) continue;
                    out.put(new JSONObject(c.toString()).put("user", user(find("users", c.getLong("user_id")), me)));
                }
                return page("comments", out, q, me);
            }
            case "/v1/things/lists": {
                if (me == null) return new JSONObject().put("error", "login required").put("code", 401);
                JSONArray mine = listsOf(me.getLong("id"));
                JSONArray out = new JSONArray();
                for (int i = 0; i < mine.length(); i++) {
                    JSONObject row = list(find("lists", mine.getJSONObject(i).getLong("id")), me);
                    out.put(row.put("added", contains(find("lists", row.getLong("id")).getJSONArray("things"), num(q.get("thing_id")))));
                }
                return new JSONObject().put("lists", out);
            }
            case "/v1/things/update_lists": {
                // "lists" names the user's lists that hold the thing afterwards, each quoted; a new name makes a list
                if (me == null) return new JSONObject().put("error", "login required").put("code", 401);
                JSONObject thing = find("things", num(q.get("thing_id")));
                if (thing == null) return new JSONObject().put("error", "no such thing").put("code", 404);
                List<String> names = new ArrayList<>();
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"((?:[^\"]|\"\")*)\"").matcher(q.getOrDefault("lists", ""));
                while (m.find()) names.add(m.group(1).replace("\"\"", "\""));
                for (String name : names) {
                    if (name.trim().isEmpty()) return new JSONObject().put("error", "A list needs a name.");
                }
                JSONArray lists = state.getJSONArray("lists");
                for (int i = 0; i < lists.length(); i++) {
                    JSONObject list = lists.getJSONObject(i);
                    if (list.getLong("user_id") != me.getLong("id")) continue;
                    remove(list.getJSONArray("things"), thing.getLong("id"));
                    if (names.remove(list.getString("name"))) list.getJSONArray("things").put(thing.getLong("id"));
                }
                for (String name : names) {
                    lists.put(new JSONObject().put("id", 201 + lists.length()).put("user_id", me.getLong("id")).put("name", name)
                            .put("things", new JSONArray().put(thing.getLong("id"))).put("followers", new JSONArray()));
                }
                return new JSONObject().put("status", "ok");
            }
            case "/v1/lists/info":
            case "/v1/seller/collection_info": {
                JSONObject list = find("lists", num(q.containsKey("list_id") ? q.get("list_id") : q.get("collection_id")));
                if (list == null) return new JSONObject().put("error", "no such list").put("code", 404);
                return new JSONObject().put("list", list(list, me));
            }
            case "/v1/lists/update":
            case "/v1/lists/update_cover":
            case "/v1/lists/delete":
            case "/v1/lists/add_contributor":
            case "/v1/lists/remove_contributor": {
                if (me == null) return new JSONObject().put("error", "login required").put("code", 401);
                JSONObject list = find("lists", num(q.get("list_id")));
                if (list == null || list.getLong("user_id") != me.getLong("id")) return new JSONObject().put("error", "not your list").put("code", 403);
                if (path.endsWith("/update")) {
                    if (q.getOrDefault("title", "").trim().isEmpty()) return new JSONObject().put("error", "A list needs a name.");
                    list.put("name", q.get("title"));
                    for (String k : new String[] { "tagline", "category", "description" }) list.put(k, q.get(k));
                    list.put("private", "true".equals(q.get("private")));
                } else if (path.endsWith("/update_cover")) {
                    list.put("cover_image_url", q.get("cover"));
                } else if (path.endsWith("/delete")) {
                    JSONArray lists = state.getJSONArray("lists");
                    for (int i = 0; i < lists.length(); i++) {
                        if (lists.getJSONObject(i) == list) lists.remove(i);
                    }
                } else {
                    if (!list.has("contributors")) list.put("contributors", new JSONArray());
                    remove(list.getJSONArray("contributors"), num(q.get("contributor_id")));
                    if (path.endsWith("/add_contributor")) list.getJSONArray("contributors").put(num(q.get("contributor_id")));
                }
                return new JSONObject().put("status", "ok").put("list", list(list, me));
            }
            // search
            case "/v1/search/suggestions": {
                JSONArray keywords = new JSONArray();
                JSONArray found = things(q, true);
                for (int i = 0; i < found.length() && keywords.length() < 5; i++) keywords.put(found.getJSONObject(i).getString("name"));
                JSONArray users = new JSONArray();
                JSONArray named = users(q.get("query"), null);
                for (int i = 0; i < named.length(); i++) users.put(user(named.getJSONObject(i), me));
                JSONArray sellers = new JSONArray();
                JSONArray stores = state.getJSONArray("stores");
                String text = String.valueOf(q.get("query")).toLowerCase();
                for (int i = 0; i < stores.length(); i++) {
                    JSONObject store = stores.getJSONObject(i);
                    if ((store.getString("username") + " " + store.getString("brand_name")).toLowerCase().contains(text)) sellers.put(store);
                }
                return new JSONObject().put("keywords", keywords).put("users", users).put("sellers", sellers);
            }
            case "/v1/search/history": {
                if (me == null) return new JSONObject().put("error", "login required").put("code", 401);
                return new JSONObject().put("searches", searches(me));
            }
            case "/v1/search/history/delete": {
                if (me == null) return new JSONObject().put("error", "login required").put("code", 401);
                JSONArray kept = new JSONArray();
                JSONArray searches = searches(me);
                for (int i = 0; q.containsKey("query") && i < searches.length(); i++) {
                    if (!searches.getString(i).equals(q.get("query"))) kept.put(searches.getString(i));
                }
                me.put("searches", kept);
                return new JSONObject().put("status", "ok");
            }
            // profile and invitations
            case "/v1/users/info": {
                JSONObject u = q.containsKey("username") ? userByName(q.get("username")) : find("users", num(q.get("user_id")));
                if (u == null) return new JSONObject().put("error", "no such user").put("code", 404);
                JSONObject out = user(u, me);
                out.put("num_following", following(u).length());
                out.put("num_lists", listsOf(u.getLong("id")).length());
                out.put("num_collection", savedBy(u.getLong("id"), false).length());
                out.put("is_seller", storeOf(u.getLong("id")) != null);
                if (storeOf(u.getLong("id")) != null) out.put("store_url", "http://store.example/shop/" + storeOf(u.getLong("id")).getString("username"));
                if (u == me) {
                    JSONObject account = accountOf(me.getLong("id")), linked = new JSONObject();
                    if (account != null) out.put("has_password", account.has("password"));
                    // the networks the account is linked with, each by the network user's name: one key each,
                    // as the accounts page reads them, and all of them under "accounts"
                    for (String network : new String[] { "twitter", "facebook", "google" }) {
                        if (account != null && account.has(network)) linked.put(network, networkName(me, account, network));
                        if (linked.has(network)) out.put("accounts." + network, linked.getString(network));
                    }
                    out.put("email", me.optString("email"));
                    out.put("accounts", linked);
                }
                return new JSONObject().put("user", out);
            }
            case "/v1/users/invite": {
                if (me == null) return new JSONObject().put("error", "login required").put("code", 401);
                String email = q.get("email_addresses");
                if (email != null && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    return new JSONObject().put("error", "Not a valid email address: " + email);
                }
                if (!me.has("invitations")) me.put("invitations", new JSONArray());
                me.getJSONArray("invitations").put(new JSONObject().put("date_invited", System.currentTimeMillis() / 1000)
                        .put("via", email != null ? "email" : "twitter").put("to", email != null ? email : q.get("twitter_ids")));
                return new JSONObject().put("status", "ok");
            }
            case "/v1/users/invitations": {
                if (me == null) return new JSONObject().put("error", "login required").put("code", 401);
                JSONArray sent = me.optJSONArray("invitations");
                if (sent == null) sent = new JSONArray();
                JSONArray latest = new JSONArray();
                int joined = 0;
                for (int i = sent.length() - 1; i >= 0; i--) {
                    JSONObject invite = sent.getJSONObject(i);
                    JSONObject joinedUser = userByEmail(invite.optString("to"));
                    if (latest.length() < num(q.get("count"))) latest.put(new JSONObject().put("invitee_email", invite.optString("to"))
                            .put("via", invite.optString("via")).put("date_invited", utc(invite.optLong("date_invited")))
                            .put("registrant", joinedUser == null ? JSONObject.NULL : user(joinedUser, me).put("type", "user")));
                    if (users(null, new JSONArray().put(invite.getString("to"))).length() > 0) joined++;
                }
                return new JSONObject().put("invitations_sent", sent.length()).put("num_joined", joined).put("invitation_list", latest);
            }
            case "/v1/users/register_device": {
                if (me == null) return new JSONObject().put("error", "login required").put("code", 401);
                // push is on or off for each device's token: a token of an earlier install is turned off apart
                if (!me.has("devices")) me.put("devices", new JSONObject());
                me.getJSONObject("devices").put(q.get("device_token"), "true".equals(q.get("push")));
                return new JSONObject().put("status", "ok");
            }
            case "/v1/stores": {
                JSONArray stores = state.getJSONArray("stores");
                JSONArray out = new JSONArray();
                for (int i = 0; i < stores.length(); i++) {
                    JSONObject store = new JSONObject(stores.getJSONObject(i).toString());
                    JSONArray items = things(java.util.Collections.singletonMap("seller_id", store.getString("user_id")), false);
                    store.put("title", store.getString("brand_name")).put("things", items).put("num_products", items.length());
                    out.put(store.put("num_followers", store.getJSONArray("followers").length()));
                }
                return new JSONObject().put("stores", out);
            }
            case "/v1/deals": {
                JSONArray all = things(q, false);
                JSONArray out = new JSONArray();
                for (int i = 0; i < all.length(); i++) {
                    JSONObject t = all.getJSONObject(i);
                    JSONArray sales = t.getJSONArray("sales");
                    for (int j = 0; j < sales.length(); j++) {
                        JSONObject sale = sales.getJSONObject(j);
                        if (sale.getInt("quantity") <= 0) continue;
                        out.put(new JSONObject(sale.toString()).put("thing_id", t.getLong("id")).put("title", t.getString("name"))
                                .put("image_url", t.getString("image_url")));
                    }
                }
                return page("deals", out, q, me);
            }
            case "/v1/seller/info": {
                JSONObject store = find("stores", num(q.get("seller_id")));
                if (store == null) return new JSONObject().put("error", "no such seller").put("code", 404);
                JSONObject seller = new JSONObject().put("id", store.getLong("id")).put("name", store.getString("brand_name"))
                        .put("deal_detail", store.getString("tagline")).put("store_url", "http://store.example/shop/" + store.getString("username"))
                        .put("image_url", store.getString("logo_image")).put("num_followers", store.getJSONArray("followers").length())
                        .put("following", me != null && contains(store.getJSONArray("followers"), me.get("id")));
                return new JSONObject().put("seller", seller);
            }
            case "/v1/hotels/info": {
                JSONObject hotel = find("hotels", num(q.get("hotel_id")));
                if (hotel == null) return new JSONObject().put("error", "no such hotel").put("code", 404);
                return new JSONObject().put("hotel", hotel);
            }
            case "/v1/seller/contributors": {
                JSONObject store = find("stores", num(q.get("seller_id")));
                JSONArray ids = new JSONArray();
                JSONArray all = state.getJSONArray("things");
                for (int i = 0; store != null && i < all.length(); i++) {
                    JSONObject t = all.getJSONObject(i);
                    JSONArray savers = t.getJSONArray("savers");
                    for (int j = 0; t.getLong("user_id") == store.getLong("user_id") && j < savers.length(); j++) {
                        if (!contains(ids, savers.get(j))) ids.put(savers.get(j));
                    }
                }
                return page("users", byIds(state.getJSONArray("users"), ids), q, me);
            }
            default:
            {
                JSONObject shop = shop(path, q, me);
                return shop != null ? shop : Accounts.route(this, path, q);
            }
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
    /** Categories from navigation entries not hidden on apps: the last segment of an entry's url is its name and value. */
    private static JSONArray categories(JSONArray entries, JSONObject all) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; entries != null && i < entries.length(); i++) {
            JSONObject e = entries.getJSONObject(i);
            if (e.optBoolean("hidden_on_apps")) continue;
            String key = e.getString("url").substring(e.getString("url").lastIndexOf('/') + 1);
            JSONObject option = new JSONObject().put("name", key).put("value", key).put("label", e.getString("title"));
            all.put(key, option.put("options", categories(e.optJSONArray("children"), all)));
            out.put(option);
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
     * The name of the user's account on a linked network: the handle (the username) on Twitter, the
     * full name on Facebook, the email (what it was linked with) on Google.
     */
    private static String networkName(JSONObject user, JSONObject account, String network) throws JSONException {
        return network.equals("twitter") ? user.getString("username") : network.equals("facebook") ? user.getString("fullname") : account.getString(network);
    }
    /** A user's account (password, email confirmation key, linked networks), or null. */
    private JSONObject accountOf(long userId) throws JSONException {
        JSONArray accounts = listOf(state, "accounts");
        for (int i = 0; i < accounts.length(); i++) if (accounts.getJSONObject(i).getLong("user_id") == userId) return accounts.getJSONObject(i);
        return null;
    }
    /** The users other than me; with a network, only those whose accounts are linked with it. */
    private JSONArray others(JSONObject me, String network) throws JSONException {
        JSONArray all = state.getJSONArray("users"), out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject u = all.getJSONObject(i), account = accountOf(u.getLong("id"));
            boolean mine = me != null && u.getLong("id") == me.getLong("id");
            if (!mine && (network == null || account != null && account.has(network))) out.put(u);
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
        out.put("username", out.getJSONObject("user").getString("username"));
        out.put("fancys", t.getJSONArray("savers").length());
        out.put("fancyd", me != null && contains(t.getJSONArray("savers"), me.get("id")));
        out.put("fancy'd", out.getBoolean("fancyd"));
        int comments = 0;
        for (int i = 0; i < state.getJSONArray("comments").length(); i++) {
            if (state.getJSONArray("comments").getJSONObject(i).getLong("thing_id") == t.getLong("id")) comments++;
        }
        out.put("num_comments", comments);
        if (out.optString("url").isEmpty()) out.put("url", "https://store.example/things/" + t.getLong("id"));
        JSONArray sales = out.optJSONArray("sales");
        for (int i = 0; sales != null && i < sales.length(); i++) {
            // A sale as the app reads it: its deal price, the discount off the retail price, its seller.
            JSONObject sale = sales.getJSONObject(i);
            double price = sale.getDouble("price"), retail = sale.optDouble("retail_price", price);
            sale.put("deal_price", sale.getString("price")).put("discount_percentage", (int) Math.round(100 * (retail - price) / retail))
                    .put("price_min", sale.getString("price")).put("price_max", sale.getString("price")).put("price_min_retail", sale.opt("retail_price")).put("available_for_sale", sale.optInt("quantity") > 0);
            if (sale.has("seller_id")) sale.put("seller", user(find("users", sale.getLong("seller_id")), me));
        }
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
            row.put("title", list.getString("name"));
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
    /**
     * Activities, newest first: for notifications those addressed to me, for a user's page those
     * that user did; each with its text and entities.
     */
    private JSONArray activities(String path, JSONObject me, long userId) throws JSONException {
        JSONArray all = state.getJSONArray("activities");
        JSONArray out = new JSONArray();
        for (int i = all.length() - 1; i >= 0; i--) {
            JSONObject a = all.getJSONObject(i);
            long actor = a.getLong("actor_id");
            boolean mine = path.endsWith("/notifications") ? a.getLong("user_id") == me.getLong("id") : actor == userId;
            if (!mine) continue;
            JSONObject user = user(find("users", actor), me);
            JSONObject item = new JSONObject().put("id", a.getLong("id")).put("activity_id", String.valueOf(a.getLong("id")))
                    .put("type", a.getString("type")).put("user_id", actor).put("entity_user", user);
            JSONArray subs = new JSONArray().put(new JSONObject().put("key", "user").put("format", "{user}").put("value", user.getString("username")));
            String text = "{user} started following you";
            if (a.has("thing_id")) {
                JSONObject thing = thing(find("things", a.getLong("thing_id")), me);
                item.put("entity_thing", thing).put("thing_id", thing.getLong("id"));
                subs.put(new JSONObject().put("key", "thing").put("format", "{thing}").put("value", thing.getString("name")));
                text = "{user} saved {thing}";
            }
            item.put("text", text).put("substitutions", subs);
            // a row groups its activities under "items"; each is one here
            out.put(item.put("items", new JSONArray().put(new JSONObject(item.toString()))));
        }
        return out;
    }
    /** A list as the screens read it: its name as "title", "list_id", its things, their number and contributors. */
    private JSONObject list(JSONObject list, JSONObject me) throws JSONException {
        JSONObject out = new JSONObject(list.toString());
        out.put("list_id", list.getLong("id")).put("title", list.getString("name")).put("private", list.optBoolean("private"));
        JSONArray things = byIds(state.getJSONArray("things"), list.getJSONArray("things"));
        out.put("things", things).put("count", things.length()).put("num_collection", things.length());
        if (things.length() > 0) out.put("image_url", things.getJSONObject(0).optString("image_url"));
        JSONArray contributors = new JSONArray();
        JSONArray ids = list.optJSONArray("contributors");
        for (int i = 0; ids != null && i < ids.length(); i++) contributors.put(user(find("users", ids.getLong(i)), me));
        return out.put("contributors", contributors);
    }
    /** A user's recent searches, newest first. */
    private static JSONArray searches(JSONObject user) throws JSONException {
        if (!user.has("searches")) user.put("searches", new JSONArray());
        return user.getJSONArray("searches");
    }
    private static void remember(JSONObject user, String query) throws JSONException {
        JSONArray searches = new JSONArray().put(query);
        JSONArray old = searches(user);
        for (int i = 0; i < old.length(); i++) if (!old.getString(i).equals(query)) searches.put(old.getString(i));
        user.put("searches", searches);
    }
    /**
     * Cart, saved-for-later, checkout and orders, addresses, cards (last four digits only) and gift
     * cards, kept on the signed-in user's record.
     */
    private JSONObject shop(String path, Map<String, String> q, JSONObject me) throws JSONException {
        if (path.startsWith("/v1/fancybox/subscription")) return fancybox(path, q, me);
        if (path.equals("/v1/sales/info")) {
            JSONObject sale = saleById(num(q.get("sale_item_id")));
            if (sale == null) return new JSONObject().put("error", "no such sale").put("code", 404);
            JSONObject thing = find("things", cartItem(sale, 0).getLong("thing_id"));
            sale = new JSONObject(sale.toString()).put("seller", new JSONObject().put("id", sale.getLong("seller_id")));
            return new JSONObject().put("sale", new JSONObject(sale.toString()).put("title", thing.getString("name"))
                    .put("thing_id", thing.getLong("id")).put("image_url", thing.getString("image_url"))
                    .put("deal_price", sale.get("price")).put("currency_type", "USD").put("available_for_sale", sale.getInt("quantity") > 0)
                    .put("seller", user(find("users", sale.getLong("seller_id")), me)).put("description", thing.optString("description", ""))
                    .put("images", new JSONArray().put(new JSONObject().put("url", thing.getString("image_url")).put("image_url", thing.getString("image_url"))))
                    .put("end_date", sale.optString("end_date", String.format("%tF %<tT", new java.util.Date(System.currentTimeMillis() + 30L * 86400000)))));
        }
        if (path.equals("/v1/sales/subscribe") || path.equals("/v1/sales/unsubscribe")) {
            if (me == null) return new JSONObject().put("error", "login required").put("code", 401);
            JSONObject sale = saleById(num(q.get("sale_id")));
            if (sale == null) return new JSONObject().put("error", "no such sale").put("code", 404);
            JSONArray subscribers = listOf(sale, "subscribers");
            remove(subscribers, me.getLong("id"));
            if (path.endsWith("/subscribe")) subscribers.put(me.getLong("id"));
            return new JSONObject().put("subscribed", path.endsWith("/subscribe"));
        }
        if (path.startsWith("/v1/campaigns/")) {
            if (me == null) return new JSONObject().put("error", "login required").put("code", 401);
            JSONArray cards = listOf(me, "cards");
            switch (path) {
                case "/v1/campaigns/card":
                    return cards.length() == 0 ? new JSONObject() : new JSONObject(cards.getJSONObject(0).toString());
                case "/v1/campaigns/create": {
                    JSONObject sale = saleById(num(q.get("sale_item_id")));
                    if (sale == null) return new JSONObject().put("error", "no such sale").put("code", 404);
                    String title = q.get("title");
                    if (title == null || title.trim().isEmpty()) return new JSONObject().put("message", "Please enter a title.");
                    JSONArray campaigns = listOf(state, "campaigns");
                    long quantity = Math.max(1, num(q.get("quantity")));
                    JSONObject campaign = new JSONObject().put("id", 801 + campaigns.length()).put("title", title.trim())
                            .put("description", q.get("description")).put("user_id", me.getLong("id"))
                            .put("sale_item", new JSONObject().put("sale_id", sale.getLong("sale_id")).put("thing_id", cartItem(sale, 0).getLong("thing_id")))
                            .put("total_price", money(sale.getDouble("price") * quantity)).put("contributed_amount", money(0))
                            .put("payment_gateway", "Stripe").put("wepay_merchant_item", false).put("contributions", new JSONArray())
                            .put("city", q.get("city")).put("state", q.get("state")).put("country_code", q.get("country"))
                            .put("recipient", new JSONObject().put("fullname", q.get("fullname")).put("username", q.get("username")));
                    campaigns.put(campaign);
                    return new JSONObject().put("campaign", campaignView(campaign, me));
                }
                case "/v1/campaigns/wepay_cards":
                    return new JSONObject().put("wepay_cards", new JSONArray());
                case "/v1/campaigns/contribute": {
                    JSONObject campaign = find("campaigns", num(q.get("campaign_id")));
                    if (campaign == null) return new JSONObject().put("error", "no such campaign").put("code", 404);
                    JSONObject card = null;
                    for (int i = 0; i < cards.length(); i++) {
                        if (cards.getJSONObject(i).getString("card_last_digits").equals(q.get("card_last_digits"))) card = cards.getJSONObject(i);
                    }
                    if (card == null) return new JSONObject().put("error", "Please choose a card.");
                    double amount;
                    try {
                        amount = Double.parseDouble(String.valueOf(q.get("amount")));
                    } catch (NumberFormatException e) {
                        return new JSONObject().put("error", "Please enter an amount.");
                    }
                    double raised = Double.parseDouble(campaign.getString("contributed_amount"));
                    double left = Math.round((Double.parseDouble(campaign.getString("total_price")) - raised) * 100) / 100.0;
                    if (amount <= 0 || amount > left) return new JSONObject().put("error", "Please enter an amount up to " + money(left) + ".");
                    if (!chargesPaid) return unpaid();
                    campaign.put("contributed_amount", money(raised + amount));
                    listOf(campaign, "contributions").put(new JSONObject().put("user_id", me.getLong("id")).put("amount", money(amount)));
                    return new JSONObject().put("campaign", campaignView(campaign, me));
                }
                case "/v1/campaigns/show":
                case "/v1/campaigns/comments":
                case "/v1/campaigns/cancel_contribution": {
                    JSONObject campaign = find("campaigns", num(q.get("campaign_id")));
                    if (campaign == null) return new JSONObject().put("error", "no such campaign").put("code", 404);
                    if (path.endsWith("/comments")) return new JSONObject().put("comments", listOf(campaign, "comments"));
                    if (path.endsWith("/cancel_contribution")) {
                        JSONArray contributions = listOf(campaign, "contributions");
                        double raised = campaign.getDouble("contributed_amount");
                        for (int i = contributions.length() - 1; i >= 0; i--) {
                            if (contributions.getJSONObject(i).getLong("user_id") == me.getLong("id")) raised -= ((JSONObject) contributions.remove(i)).getDouble("amount");
                        }
                        campaign.put("contributed_amount", money(raised));
                    }
                    return new JSONObject().put("campaign", campaignView(campaign, me));
                }
                default:
                    return null;
            }
        }
        boolean known = path.startsWith("/rest-api/v1/carts") || path.equals("/v1/carts/checkout") || path.equals("/v1/carts/payment") || path.equals("/v1/carts/reset") || path.startsWith("/rest-api/v1/checkout/") || path.startsWith("/v1/stripe/")
                || path.startsWith("/v1/giftcards/") || path.equals("/v1/users/addresses")
                || path.equals("/v1/users/add_address") || path.equals("/v1/users/set_default_address");
        if (!known) return account(path, q, me);
        if (me == null) return new JSONObject().put("error", "login required").put("code", 401);
        JSONArray cart = listOf(me, "cart");
        JSONArray later = listOf(me, "later");
        String method = q.containsKey("__method") ? q.get("__method") : "GET";
        String[] parts = path.split("/");
        String last = parts[parts.length - 1];
        if (path.equals("/rest-api/v1/carts")) {
            if (method.equals("POST") && q.containsKey("gift_card_amount")) {
                // a gift card: its amount, recipient and message, sold by the gift card seller; it has no sale
                double amount = Double.parseDouble(q.get("gift_card_amount"));
                if (amount <= 0) return new JSONObject().put("error", "Please choose an amount.");
                cart.put(new JSONObject().put("id", nextId(me)).put("sale_id", 0).put("seller_id", state.getJSONObject("giftcard_seller").getLong("id"))
                        .put("title", "Gift card").put("item_price", money(amount)).put("price", money(amount)).put("quantity", 1)
                        .put("recipient_name", q.get("recipient_name")).put("recipient_email", q.get("recipient_email"))
                        .put("personal_message", q.get("gift_card_message")));
            } else if (method.equals("POST")) {
                JSONObject sale = saleById(num(q.get("sale_item_id")));
                if (sale == null) return new JSONObject().put("error", "no such sale").put("code", 404);
                long quantity = Math.max(1, num(q.get("quantity")));
                JSONObject item = null;
                for (int i = 0; i < cart.length(); i++) {
                    JSONObject it = cart.getJSONObject(i);
                    if (it.getLong("sale_id") == sale.getLong("sale_id") && it.optLong("option_id") == num(q.get("option_id"))) item = it;
                }
                long total = quantity + (item == null ? 0 : item.getLong("quantity"));
                if (total > sale.optLong("quantity")) return new JSONObject().put("error", "Sorry, this item is sold out.");
                if (item == null) {
                    item = cartItem(sale, nextId(me));
                    item.put("option_id", num(q.get("option_id")));
                    cart.put(item);
                }
                item.put("quantity", total);
                // an add answers with the cart's id, the sale's seller and the shipping address, to pay it at once
                JSONObject address = findDefault(listOf(me, "addresses"));
                return cart(me).put("cart_id", me.getLong("id")).put("seller", new JSONObject().put("id", sale.getLong("seller_id"))).put("address", address);
            } else if (method.equals("DELETE")) {
                for (String id : String.valueOf(q.get("ids")).split(",")) removeById(cart, num(id));
            }
            return cart(me);
        }
        if (path.equals("/rest-api/v1/carts/later")) {
            if (method.equals("PUT")) {
                for (String id : String.valueOf(q.get("ids")).split(",")) {
                    JSONObject item = removeById(cart, num(id));
                    if (item != null) later.put(item);
                }
            }
            return new JSONObject().put("items", later).put("total_pages", 1).put("page", 1);
        }
        if (path.startsWith("/rest-api/v1/carts/later/")) {
            JSONObject item = removeById(later, num(last));
            if (item == null) return new JSONObject().put("error", "no such item").put("code", 404);
            if (method.equals("PUT")) {
                cart.put(item);
                return cart(me);
            }
            return new JSONObject().put("items", later).put("total_pages", 1).put("page", 1);
        }
        if (path.startsWith("/rest-api/v1/carts/")) {
            JSONObject item = findById(cart, num(last));
            if (item == null) return new JSONObject().put("error", "no such item").put("code", 404);
            if (method.equals("DELETE")) removeById(cart, item.getLong("id"));
            else {
                if (q.containsKey("quantity")) item.put("quantity", Math.max(1, num(q.get("quantity"))));
                if (q.containsKey("option_id")) item.put("option_id", num(q.get("option_id")));
            }
            return cart(me);
        }
        if (path.equals("/v1/carts/checkout")) {
            if (cart.length() == 0) return new JSONObject().put("error", "Your cart is empty.");
            JSONObject address = num(q.get("address_id")) > 0 ? findById(listOf(me, "addresses"), num(q.get("address_id"))) : findDefault(listOf(me, "addresses"));
            if (address == null) return new JSONObject().put("error", "no such address");
            for (int i = 0; i < cart.length() && !"US".equals(address.optString("country", "US")) && !"true".equals(q.get("allow_international")); i++) {
                JSONObject sale = saleById(cart.getJSONObject(i).getLong("sale_id"));
                if (sale != null && !sale.optBoolean("international_shipping", true)) {
                    return new JSONObject().put("error", sale.optString("title", "An item") + " ships only within the US.").put("error_code", "no_international_shipping");
                }
            }
            double subtotal = 0;
            for (int i = 0; i < cart.length(); i++) subtotal += cart.getJSONObject(i).getDouble("item_price") * cart.getJSONObject(i).getLong("quantity");
            double shipping = subtotal >= 100 ? 0 : 5;
            return new JSONObject().put("cart", new JSONObject().put("items", new JSONArray(cart.toString())).put("shipping_addr", address)
                    .put("subtotal_price", money(subtotal)).put("shipping_cost", money(shipping)).put("total_price", money(subtotal + shipping))
                    .put("seller", storeOf(3)).put("user_email", me.optString("email")).put("balanced_marketplace_uri", "/v1/marketplaces/stand-in"));
        }
        if (path.equals("/v1/carts/payment")) return unpaid(); // a cart paid by another gateway: none is here
        if (path.equals("/v1/carts/reset")) {
            while (cart.length() > 0) cart.remove(0);
            // a purchase from a sale's page leaves that one item in the cart
            JSONObject sale = q.containsKey("sale_item_id") ? saleById(num(q.get("sale_item_id"))) : null;
            if (q.containsKey("sale_item_id") && sale == null) return new JSONObject().put("error", "no such sale").put("code", 404);
            if (sale != null) cart.put(cartItem(sale, nextId(me)).put("option_id", num(q.get("option_id"))).put("quantity", 1));
            return cart(me);
        }
        if (path.equals("/rest-api/v1/checkout/")) {
            if (method.equals("POST")) {
                if (cart.length() == 0) return new JSONObject().put("error", "Your cart is empty.");
                JSONObject checkout = new JSONObject().put("id", nextId(me)).put("items", new JSONArray(cart.toString()));
                JSONObject address = findDefault(listOf(me, "addresses"));
                if (address != null) checkout.put("address_id", address.getLong("id"));
                me.put("checkout", checkout);
                if (q.containsKey("shipping_addr")) checkout.put("address_id", addAddress(me, new JSONObject(q.get("shipping_addr"))).getLong("id"));
            } else if (method.equals("PUT")) {
                JSONObject checkout = me.optJSONObject("checkout");
                if (checkout == null) return new JSONObject().put("error", "no checkout").put("code", 404);
                if (q.containsKey("coupon_code")) {
                    if (!"true".equals(q.get("apply_coupon"))) checkout.remove("coupon");
                    else {
                        JSONObject coupon = null;
                        JSONArray coupons = state.getJSONArray("coupons");
                        for (int i = 0; i < coupons.length(); i++) {
                            if (coupons.getJSONObject(i).getString("code").equalsIgnoreCase(q.get("coupon_code"))) coupon = coupons.getJSONObject(i);
                        }
                        if (coupon == null) return new JSONObject().put("error", "This coupon code is not valid.");
                        checkout.put("coupon", coupon);
                    }
                }
                if (q.containsKey("shipping_addr")) checkout.put("address_id", addAddress(me, new JSONObject(q.get("shipping_addr"))).getLong("id"));
                if (q.containsKey("note_info")) checkout.put("note_info", new JSONObject(q.get("note_info")));
                if (q.containsKey("address_id")) {
                    if (findById(listOf(me, "addresses"), num(q.get("address_id"))) == null) return new JSONObject().put("error", "no such address");
                    checkout.put("address_id", num(q.get("address_id")));
                }
            }
            return checkout(me);
        }
        if (path.startsWith("/rest-api/v1/checkout/") && last.equals("payment")) {
            JSONObject checkout = me.optJSONObject("checkout");
            if (checkout == null || checkout.getLong("id") != num(parts[parts.length - 2])) return new JSONObject().put("error", "no such checkout").put("code", 404);
            if (!checkout.has("address_id")) return new JSONObject().put("error", "Please add a shipping address.");
            JSONObject card = findById(listOf(me, "cards"), num(q.get("payment_id")));
            if (card == null) return new JSONObject().put("error", "Please choose a card.");
            if (!chargesPaid) return unpaid();
            JSONObject totals = checkout(me);
            JSONArray orders = listOf(state, "orders");
            JSONObject order = new JSONObject().put("order_id", 9001 + orders.length()).put("user_id", me.getLong("id"))
                    .put("order_date", utc(System.currentTimeMillis() / 1000)).put("status", "Processing")
                    .put("items", checkout.getJSONArray("items")).put("sale_items", checkout.getJSONArray("items")).put("total_price", totals.getString("total_prices"))
                    .put("card_last_digits", card.getString("card_last_digits")).put("seller", storeOf(3)).put("seller_id", 3)
                    .put("subtotal_price", totals.getString("subtotal_prices")).put("tax", totals.getString("sales_taxes")).put("shipping", totals.getString("shipping_costs"))
                    .put("sales_tax", totals.getString("sales_taxes")).put("shipping_cost", totals.getString("shipping_costs"))
                    .put("coupon_amount", totals.getString("coupon_amount")).put("address", findById(listOf(me, "addresses"), checkout.getLong("address_id")));
            // the credit applied is taken off the balance
            me.put("credit", me.optDouble("credit", 0) - totals.getDouble("credit_amount"));
            orders.put(order);
            for (int i = 0; i < checkout.getJSONArray("items").length(); i++) {
                JSONObject item = checkout.getJSONArray("items").getJSONObject(i);
                JSONObject sale = saleById(item.getLong("sale_id"));
                if (sale != null) sale.put("quantity", sale.getLong("quantity") - item.getLong("quantity")).put("available_for_sale", sale.getLong("quantity") > 0);
                removeById(cart, item.getLong("id"));
            }
            me.remove("checkout");
            return totals.put("order", order).put("orders", new JSONArray().put(order));
        }
        if (path.startsWith("/v1/stripe/")) {
            JSONArray cards = listOf(me, "cards");
            if (path.endsWith("/update_primary") || path.endsWith("/delete_card")) {
                JSONObject card = removeById(cards, num(q.get("card_id")));
                if (card == null) return new JSONObject().put("error", "no such card").put("code", 404);
                if (path.endsWith("/update_primary")) {
                    JSONArray rest = new JSONArray(cards.toString());
                    while (cards.length() > 0) cards.remove(0);
                    cards.put(card);
                    for (int i = 0; i < rest.length(); i++) cards.put(rest.getJSONObject(i));
                }
            } else if (path.equals("/v1/stripe/payment")) {
                double amount = Double.parseDouble(String.valueOf(q.get("gift_card_amount")));
                if (amount <= 0) return new JSONObject().put("error", "Please choose an amount.");
                JSONObject gift = new JSONObject().put("id", nextId(me)).put("amount", money(amount))
                        .put("recipient_name", q.get("recipient_name")).put("recipient_email", q.get("recipient_email"))
                        .put("message", q.get("gift_card_message")).put("personal_message", q.get("gift_card_message"));
                me.put("giftcard_cart", gift);
                for (int i = 0; i < cards.length(); i++) cards.getJSONObject(i).put("card_id", cards.getJSONObject(i).getLong("id"));
                return new JSONObject().put("id", gift.getLong("id")).put("gift_card_cart_ids", String.valueOf(gift.getLong("id")))
                        .put("gift_cards", new JSONArray().put(gift)).put("total_price", money(amount)).put("total_prices", money(amount))
                        .put("cards", cards).put("stripe_publishable_key", "pk_stand_in");
            } else if (path.equals("/v1/stripe/confirm")) {
                JSONObject gift = me.optJSONObject("giftcard_cart");
                if (gift == null || !String.valueOf(gift.getLong("id")).equals(q.get("gift_card_cart_ids"))) return new JSONObject().put("error", "no such gift card purchase").put("code", 404);
                if (findById(cards, num(q.get("card_id"))) == null) return new JSONObject().put("error", "Please choose a card.");
                if (!chargesPaid) return unpaid();
                JSONArray codes = listOf(state, "giftcards");
                JSONObject code = new JSONObject().put("code", "GIFT-" + (9001 + codes.length()) + "-" + gift.getLong("id")).put("amount", gift.getString("amount"));
                codes.put(code);
                JSONArray orders = listOf(state, "orders");
                JSONObject order = new JSONObject().put("order_id", 9001 + orders.length()).put("user_id", me.getLong("id"))
                        .put("order_date", utc(System.currentTimeMillis() / 1000)).put("status", "Processing")
                        .put("total_price", gift.getString("amount")).put("sales_tax", money(0)).put("shipping_cost", money(0))
                        .put("subtotal_price", gift.getString("amount")).put("tax", money(0)).put("shipping", money(0)).put("gift_cards", new JSONArray().put(new JSONObject(gift.toString()).put("code", code.getString("code"))));
                order.put("seller", state.getJSONObject("giftcard_seller"));
                orders.put(order);
                me.remove("giftcard_cart");
                return new JSONObject().put("order", order).put("orders", new JSONArray().put(order));
            } else if (!path.equals("/v1/stripe/cards")) {
                return null;
            }
            for (int i = 0; i < cards.length(); i++) cards.getJSONObject(i).put("is_primary", i == 0);
            return new JSONObject().put("cards", cards).put("stripe_publishable_key", "pk_stand_in");
        }
        if (path.equals("/v1/giftcards/balance")) {
            JSONArray mine = new JSONArray();
            JSONArray cards = listOf(state, "giftcards");
            for (int i = 0; i < cards.length(); i++) {
                JSONObject card = cards.getJSONObject(i);
                if (card.optLong("redeemed_by") == me.getLong("id")) mine.put(new JSONObject(card.toString()).put("amount", money(card.getDouble("amount"))));
            }
            return new JSONObject().put("balance", money(me.optDouble("credit", 0))).put("giftcards", mine);
        }
        if (path.equals("/v1/giftcards/redeem")) {
            JSONArray cards = listOf(state, "giftcards");
            for (int i = 0; i < cards.length(); i++) {
                JSONObject card = cards.getJSONObject(i);
                if (!card.getString("code").equalsIgnoreCase(String.valueOf(q.get("code")))) continue;
                if (card.has("redeemed_by")) return new JSONObject().put("error", "This gift card has already been redeemed.");
                card.put("redeemed_by", me.getLong("id")).put("date_created", utc(System.currentTimeMillis() / 1000));
                me.put("credit", me.optDouble("credit", 0) + card.getDouble("amount"));
                return new JSONObject().put("payable", money(card.getDouble("amount"))).put("currency_code", "USD")
                        .put("balance", money(me.getDouble("credit")));
            }
            return new JSONObject().put("error", "This gift card code is not valid.");
        }
        JSONArray addresses = listOf(me, "addresses");
        if (path.equals("/v1/users/add_address")) {
            JSONObject address = new JSONObject().put("id", nextId(me));
            for (String k : q.keySet()) {
                if (!k.startsWith("__") && !k.equals("token") && !k.equals("lang")) address.put(k, q.get(k));
            }
            address.put("address_id", address.getLong("id")).put("country_code", address.optString("country"))
                    .put("country_name", new java.util.Locale("", address.optString("country")).getDisplayCountry(java.util.Locale.US));
            if (addresses.length() == 0 || "1".equals(q.get("is_default"))) setDefault(addresses, address.getLong("id"));
            address.put("is_default", addresses.length() == 0 || "1".equals(q.get("is_default")));
            addresses.put(address);
            return new JSONObject().put("success", true).put("address", address);
        }
        if (path.equals("/v1/users/set_default_address")) {
            if (findById(addresses, num(q.get("address_id"))) == null) return new JSONObject().put("error", "no such address").put("code", 404);
            setDefault(addresses, num(q.get("address_id")));
            return new JSONObject().put("success", true);
        }
        if (path.equals("/v1/users/addresses")) return new JSONObject().put("addresses", addresses);
        return null;
    }
    /** A charge refused: the card is not charged, nothing is made. */
    private static JSONObject unpaid() throws JSONException {
        return new JSONObject().put("error", "Your card was declined").put("code", 402);
    }
    /** Keeps an address given as JSON (from a wallet or the address form) and returns it with its id. */
    private JSONObject addAddress(JSONObject me, JSONObject address) throws JSONException {
        JSONArray addresses = listOf(me, "addresses");
        address.put("id", nextId(me));
        address.put("address_id", address.getLong("id"));
        address.put("is_default", addresses.length() == 0);
        addresses.put(address);
        return address;
    }
    /** The cart with its items and the subtotal the server computes. */
    private JSONObject cart(JSONObject me) throws JSONException {
        JSONArray items = listOf(me, "cart");
        double subtotal = 0;
        long count = 0;
        for (int i = 0; i < items.length(); i++) {
            subtotal += items.getJSONObject(i).getDouble("item_price") * items.getJSONObject(i).getLong("quantity");
            count += items.getJSONObject(i).getLong("quantity");
            JSONObject sale = saleById(items.getJSONObject(i).getLong("sale_id"));
            // a gift card has no sale, and one is always to be had
            long stock = sale != null ? sale.optLong("quantity") : items.getJSONObject(i).has("recipient_email") ? 1 : 0;
            boolean available = items.getJSONObject(i).getLong("quantity") <= stock;
            items.getJSONObject(i).put("remaining_quantity", stock).put("available", available).put("available_before_shipping", available);
        }
        return new JSONObject().put("items", items).put("subtotal_price", money(subtotal)).put("item_count", count)
                .put("later_count", listOf(me, "later").length());
    }
    /** The open checkout with its totals: subtotal, shipping (free from 100), coupon, credit. */
    private JSONObject checkout(JSONObject me) throws JSONException {
        JSONObject checkout = me.getJSONObject("checkout");
        JSONArray items = checkout.getJSONArray("items");
        double subtotal = 0;
        for (int i = 0; i < items.length(); i++) subtotal += items.getJSONObject(i).getDouble("item_price") * items.getJSONObject(i).getLong("quantity");
        double shipping = subtotal >= 100 ? 0 : 5;
        JSONObject coupon = checkout.optJSONObject("coupon");
        double off = coupon == null ? 0 : Math.round(subtotal * coupon.getInt("percent")) / 100.0;
        double credit = Math.min(me.optDouble("credit", 0), subtotal + shipping - off);
        double total = subtotal + shipping - off - credit;
        JSONObject address = findById(listOf(me, "addresses"), checkout.optLong("address_id"));
        JSONArray cards = listOf(me, "cards");
        for (int i = 0; i < cards.length(); i++) cards.getJSONObject(i).put("is_primary", i == 0);
        JSONObject group = new JSONObject().put("items", items).put("checkout_available", true)
                .put("shipping_addr_id", address == null ? 0 : address.getLong("id"))
                .put("credit_cards", new JSONObject().put("cards", cards).put("STRIPE_PUBLISHABLE_KEY", "pk_stand_in"))
                .put("coupons", coupon == null ? new JSONArray() : new JSONArray().put(coupon))
                .put("shipping_options", new JSONArray().put(new JSONObject().put("detail", shipping == 0 ? "Free shipping" : "Standard shipping")));
        JSONObject out = new JSONObject(checkout.toString());
        out.put("sale_items_freeze", new JSONObject().put("3", group))
                .put("subtotal_prices", money(subtotal)).put("shipping_costs", money(shipping)).put("sales_taxes", money(0))
                .put("coupon_amount", money(off)).put("credit_amount", money(credit)).put("fancy_money_amount", money(0))
                .put("total_prices", money(total)).put("total_price", money(total))
                .put("cards", cards).put("coupons", coupon == null ? new JSONArray() : new JSONArray().put(coupon))
                .put("shipping_info", new JSONObject().put("addresses", listOf(me, "addresses")))
                .put("extra_info", new JSONObject().put("is_vanity", false))
                .put("gift_info", new JSONObject()).put("note_info", checkout.optJSONObject("note_info") == null ? new JSONObject() : checkout.getJSONObject("note_info")).put("gift_cards", new JSONArray());
        return out;
    }
    private JSONObject cartItem(JSONObject sale, long id) throws JSONException {
        JSONObject thing = null;
        JSONArray things = state.getJSONArray("things");
        for (int i = 0; i < things.length(); i++) {
            JSONArray sales = things.getJSONObject(i).getJSONArray("sales");
            for (int j = 0; j < sales.length(); j++) {
                if (sales.getJSONObject(j).getLong("sale_id") == sale.getLong("sale_id")) thing = things.getJSONObject(i);
            }
        }
        if (thing == null) thing = find("things", sale.getLong("thing_id"));
        return new JSONObject().put("id", id).put("sale_id", sale.getLong("sale_id")).put("item_price", sale.getString("price")).put("price", sale.getString("price"))
                .put("thing_id", thing.getLong("id")).put("title", thing.getString("name")).put("image_url", thing.getString("image_url"))
                .put("seller_id", sale.getLong("seller_id"));
    }
    /** A fancy box subscription of the user: read, changed (categories, gender, t-shirt size, note, address) or cancelled. */
    private JSONObject fancybox(String path, Map<String, String> q, JSONObject me) throws JSONException {
        if (me == null) return new JSONObject().put("error", "login required").put("code", 401);
        JSONObject box = findById(listOf(me, "fancyboxes"), num(q.get("fancybox_id")));
        if (box == null) return new JSONObject().put("error", "no such subscription").put("code", 404);
        if (path.endsWith("/cancel")) {
            removeById(listOf(me, "fancyboxes"), box.getLong("id"));
            return new JSONObject().put("subscription", box.put("status", "cancelled"));
        }
        if (q.containsKey("categories")) {
            JSONArray picked = new JSONArray();
            for (String id : q.get("categories").split(",")) {
                JSONObject category = findById(box.getJSONObject("options").getJSONArray("categories"), num(id));
                if (category != null) picked.put(category);
            }
            box.put("categories", picked);
        }
        for (String key : new String[] { "gender", "size_of_tshirt", "note", "address_id" }) {
            if (q.containsKey(key)) box.put(key, q.get(key));
        }
        JSONObject sale = saleById(box.getLong("sale_item_id"));
        JSONObject sub = new JSONObject(box.toString()).put("address", findById(listOf(me, "addresses"), num(box.getString("address_id"))));
        return new JSONObject().put("subscription", sub.put("sale_item", cartItem(sale, 0).put("deal_price", sale.get("price"))));
    }
    private JSONObject saleById(long saleId) throws JSONException {
        JSONArray things = state.getJSONArray("things");
        for (int i = 0; i < things.length(); i++) {
            JSONArray sales = things.getJSONObject(i).getJSONArray("sales");
            for (int j = 0; j < sales.length(); j++) {
                if (sales.getJSONObject(j).getLong("sale_id") == saleId) return sales.getJSONObject(j);
            }
        }
        // a fancy box plan: a sale of its own, at the plan's price
        JSONArray plans = state.optJSONArray("fancybox_plans");
        for (int i = 0; plans != null && i < plans.length(); i++) {
            if (plans.getJSONObject(i).getLong("sale_id") == saleId) return plans.getJSONObject(i);
        }
        return null;
    }
    private static JSONArray listOf(JSONObject owner, String key) throws JSONException {
        if (!owner.has(key)) owner.put(key, new JSONArray());
        return owner.getJSONArray(key);
    }
    /** Ids for a user's cart items, checkouts and addresses. */
    private static long nextId(JSONObject me) throws JSONException {
        long id = me.optLong("next_id", 700) + 1;
        me.put("next_id", id);
        return id;
    }
    private static JSONObject findById(JSONArray rows, long id) throws JSONException {
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getLong("id") == id) return rows.getJSONObject(i);
        }
        return null;
    }
    private static JSONObject removeById(JSONArray rows, long id) throws JSONException {
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getLong("id") == id) return (JSONObject) rows.remove(i);
        }
        return null;
    }
    private static JSONObject findDefault(JSONArray addresses) throws JSONException {
        for (int i = 0; i < addresses.length(); i++) {
            if (addresses.getJSONObject(i).optBoolean("is_default")) return addresses.getJSONObject(i);
        }
        return addresses.length() > 0 ? addresses.getJSONObject(0) : null;
    }
    private static void setDefault(JSONArray addresses, long id) throws JSONException {
        for (int i = 0; i < addresses.length(); i++) addresses.getJSONObject(i).put("is_default", addresses.getJSONObject(i).getLong("id") == id);
    }
    /** A campaign as the group gift screen reads it: its sale item, creator, contributors, status and the user's share. */
    private JSONObject campaignView(JSONObject c, JSONObject me) throws JSONException {
        JSONObject out = new JSONObject(c.toString());
        JSONObject item = cartItem(saleById(c.getJSONObject("sale_item").getLong("sale_id")), 0);
        JSONObject thing = find("things", item.getLong("thing_id"));
        out.put("sale_item", item.put("description", thing.optString("description")).put("images", new JSONArray()
                .put(new JSONObject().put("image_url", thing.getString("image_url")).put("thumb_image_url_200", thing.getString("thumb_image_url")))));
        out.put("creator", user(find("users", c.getLong("user_id")), me));
        if (!out.has("recipient")) out.put("recipient", new JSONObject());
        JSONArray contributors = new JSONArray();
        JSONArray contributions = listOf(c, "contributions");
        double mine = 0;
        for (int i = 0; i < contributions.length(); i++) {
            long userId = contributions.getJSONObject(i).getLong("user_id");
            if (findById(contributors, userId) == null) contributors.put(user(find("users", userId), me));
            if (userId == me.getLong("id")) mine += contributions.getJSONObject(i).getDouble("amount");
        }
        out.put("contributors", contributors).put("num_contributors", contributors.length());
        if (mine > 0) out.put("my_contributed_amount", money(mine));
        out.put("status", c.getDouble("contributed_amount") >= c.getDouble("total_price") ? "Funded" : "Active");
        out.put("num_comments", listOf(c, "comments").length());
        // A campaign made here has no end date of its own: it shows thirty days left.
        if (!out.has("end_date")) out.put("end_date", utc(System.currentTimeMillis() / 1000 + 30 * 86400));
        if (!out.has("url")) out.put("url", "https://store.example/gifts/" + c.getLong("id"));
        return out;
    }
    private static String money(double amount) {
        return String.format(java.util.Locale.US, "%.2f", amount);
    }
    /**
     * Orders, purchases, credits, gift cards and referrals of the signed-in user; profile, password
     * and notification settings; addresses; live chats with their messages and subscribers.
     */
    private JSONObject account(String path, Map<String, String> q, JSONObject me) throws JSONException {
        boolean known = path.startsWith("/v1/orders") || path.equals("/v1/purchases") || path.startsWith("/v1/credits")
                || path.equals("/v1/referrals") || path.equals("/v1/giftcards") || path.startsWith("/v1/livechats/")
                || path.equals("/v1/users/delete_address") || path.equals("/v1/users/update_profile")
                || path.equals("/v1/users/change_password") || path.equals("/v1/users/resend_email_confirmation")
                || path.equals("/v1/users/update_profile_image") || path.equals("/v1/users/update_cover_image")
                || path.equals("/v1/users/email_notification_settings") || path.equals("/v1/users/update_email_notification_settings");
        if (!known) return null;
        if (me == null) return new JSONObject().put("error", "login required").put("code", 401);
        JSONArray orders = new JSONArray();
        JSONArray all = listOf(state, "orders");
        for (int i = all.length() - 1; i >= 0; i--) {
            if (all.getJSONObject(i).getLong("user_id") == me.getLong("id")) orders.put(all.getJSONObject(i).put("id", all.getJSONObject(i).getLong("order_id")));
        }
        // each order's lines as their sales stand now
        for (int i = 0; i < orders.length(); i++) {
            JSONArray lines = listOf(orders.getJSONObject(i), "sale_items");
            for (int j = 0; j < lines.length(); j++) {
                JSONObject sale = saleById(lines.getJSONObject(j).getLong("sale_id"));
                lines.getJSONObject(j).put("available_for_sale", sale != null && sale.optLong("quantity") > 0);
            }
        }
        switch (path) {
            case "/v1/orders": return pageById("orders", orders, q);
            case "/v1/orders/detail": {
                JSONObject order = null;
                for (int i = 0; i < orders.length(); i++) if (orders.getJSONObject(i).getLong("order_id") == num(q.get("order_id"))) order = orders.getJSONObject(i);
                if (order == null) return new JSONObject().put("error", "no such order").put("code", 404);
                return new JSONObject().put("order", order);
            }
            case "/v1/purchases": {
                JSONArray purchases = new JSONArray();
                for (int i = 0; i < orders.length(); i++) {
                    JSONObject o = orders.getJSONObject(i);
                    purchases.put(new JSONObject(o.toString()).put("checkout_id", o.optLong("checkout_id", o.getLong("order_id")))
                            .put("orders", new JSONArray().put(o)).put("total_prices", o.getString("total_price")));
                }
                return pageById("purchases", purchases, q);
            }
            case "/v1/credits": return pageById("credits", listOf(me, "credits"), q);
            case "/v1/credits/summary": {
                double earned = 0, referral = 0, invites = 0;
                JSONArray credits = listOf(me, "credits");
                for (int i = 0; i < credits.length(); i++) {
                    JSONObject c = credits.getJSONObject(i);
                    double amount = Math.max(0, c.getDouble("amount"));
                    earned += amount;
                    if ("referral".equals(c.optString("type"))) referral += amount;
                    if ("invite".equals(c.optString("type"))) invites += amount;
                }
                return new JSONObject().put("available_credit", money(me.optDouble("credit", 0))).put("total_earned_credit", money(earned))
                        .put("available_soon", money(0)).put("earned_via_referral", money(referral)).put("earned_via_invites", money(invites))
                        .put("num_active_orders", orders.length()).put("credit_list", credits)
                        .put("invite_link", "http://shop.example/join/" + me.getString("username"));
            }
            case "/v1/referrals": {
                JSONArray rows = new JSONArray();
                JSONArray sent = listOf(me, "invitations");
                for (int i = sent.length() - 1; i >= 0; i--) {
                    JSONObject invite = sent.getJSONObject(i);
                    JSONObject joined = userByEmail(invite.optString("to"));
                    rows.put(new JSONObject().put("id", i + 1).put("invitee_email", invite.optString("to")).put("via", invite.optString("via"))
                            .put("date_invited", utc(invite.optLong("date_invited")))
                            .put("registrant", joined == null ? JSONObject.NULL : user(joined, me).put("type", "user")));
                }
                return pageById("referrals", rows, q);
            }
            case "/v1/giftcards": {
                JSONArray mine = new JSONArray();
                JSONArray cards = listOf(state, "giftcards");
                for (int i = 0; i < cards.length(); i++) {
                    JSONObject card = cards.getJSONObject(i);
                    if (card.optLong("redeemed_by") == me.getLong("id") || card.optLong("sender_id") == me.getLong("id")) mine.put(card);
                }
                return pageById("giftcards", mine, q);
            }
            case "/v1/users/delete_address": {
                JSONArray addresses = listOf(me, "addresses");
                JSONObject gone = removeById(addresses, num(q.get("address_id")));
                if (gone == null) return new JSONObject().put("error", "no such address").put("code", 404);
                if (gone.optBoolean("is_default") && addresses.length() > 0) setDefault(addresses, addresses.getJSONObject(0).getLong("id"));
                return new JSONObject().put("success", true);
            }
            case "/v1/users/update_profile": {
                for (String k : q.keySet()) {
                    if (k.startsWith("__") || k.equals("token") || k.equals("lang") || k.equals("id") || k.equals("email_confirm")) continue;
                    if (k.equals("email") && userByEmail(q.get(k)) != null && userByEmail(q.get(k)) != me) {
                        return new JSONObject().put("error", "This email address is already in use.");
                    }
                    // a new address waits for its confirmation, by the key the mail would carry
                    if (k.equals("email") && "true".equals(q.get("email_confirm")) && !q.get(k).equalsIgnoreCase(me.optString("email"))) {
                        accountOf(me.getLong("id")).put("email_key", "confirm-" + me.getString("username") + "-" + nextId(me));
                    }
                    me.put(k, q.get(k));
                }
                return new JSONObject().put("success", true).put("user", user(me, me).put("email", me.getString("email")));
            }
            case "/v1/users/resend_email_confirmation": return new JSONObject().put("success", true).put("email", me.getString("email"));
            case "/v1/users/change_password": {
                JSONObject login = accountOf(me.getLong("id"));
                if (login == null || !login.optString("password").equals(q.get("password"))) {
                    return new JSONObject().put("error", "not_authorized: the current password is wrong").put("code", 403);
                }
                login.put("password", q.get("new_password"));
                return new JSONObject().put("success", true);
            }
            case "/v1/users/update_profile_image":
            case "/v1/users/update_cover_image": {
                String key = path.endsWith("cover_image") ? "cover_image_url" : "image_url";
                me.put(key, url() + "/media/u/" + me.getLong("id") + "/" + nextId(me) + ".jpg");
                return new JSONObject().put("success", true).put(key, me.getString(key)).put("original_image_url", me.getString(key));
            }
            case "/v1/users/email_notification_settings": return new JSONObject(settings(me).toString());
            case "/v1/users/update_email_notification_settings": {
                JSONObject settings = settings(me);
                for (String k : q.keySet()) {
                    if (settings.has(k)) settings.put(k, "1".equals(q.get(k)) || "true".equals(q.get(k)));
                }
                return new JSONObject().put("success", true);
            }
            default: return liveChat(path, q, me);
        }
    }
    /** The user's email notification switches. */
    private JSONObject settings(JSONObject me) throws JSONException {
        if (!me.has("notifications")) me.put("notifications", new JSONObject(state.getJSONObject("notification_defaults").toString()));
        return me.getJSONObject("notifications");
    }
    private JSONObject userByEmail(String email) throws JSONException {
        JSONArray users = state.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).optString("email").equalsIgnoreCase(email)) return users.getJSONObject(i);
        }
        return null;
    }
    /** Rows newest first from the row after "cursor" (an id), "count" at a time. */
    private static JSONObject pageById(String key, JSONArray rows, Map<String, String> q) throws JSONException {
        int count = q.containsKey("count") ? (int) num(q.get("count")) : 20;
        long cursor = num(q.get("cursor"));
        JSONArray out = new JSONArray();
        boolean started = cursor == 0;
        long last = 0;
        for (int i = 0; i < rows.length() && out.length() < count; i++) {
            JSONObject row = rows.getJSONObject(i);
            if (started) {
                out.put(row);
                last = row.optLong("id");
            } else if (row.optLong("id") == cursor) started = true;
        }
        boolean more = out.length() == count && rows.length() > 0 && rows.getJSONObject(rows.length() - 1).optLong("id") != last;
        return new JSONObject().put(key, out).put("next_cursor", more ? last : 0);
    }
    private JSONObject liveChat(String path, Map<String, String> q, JSONObject me) throws JSONException {
        JSONObject chat = findById(listOf(state, "livechats"), num(q.get("livechat_id")));
        if (chat == null) return new JSONObject().put("error", "no such live chat").put("code", 404);
        JSONArray messages = listOf(chat, "messages");
        JSONArray subscribers = listOf(chat, "subscribers");
        switch (path) {
            case "/v1/livechats/info": {
                JSONObject out = new JSONObject(chat.toString());
                out.remove("messages");
                out.remove("subscribers");
                JSONObject host = find("users", chat.getLong("host_id"));
                out.put("host", user(host, me)).put("host_name", host.getString("fullname")).put("host_image", host.optString("image_url"))
                        .put("subscribed", contains(subscribers, me.getLong("id"))).put("num_attendees", subscribers.length());
                String now = utc(System.currentTimeMillis() / 1000);
                out.put("is_live", now.compareTo(chat.getString("start_date_utc")) >= 0 && now.compareTo(chat.getString("end_date_utc")) < 0);
                return new JSONObject().put("livechat", out);
            }
            case "/v1/livechats/messages": {
                long replyTo = num(q.get("reply_to"));
                JSONArray shown = new JSONArray();
                for (int i = 0; i < messages.length(); i++) {
                    JSONObject m = messages.getJSONObject(i);
                    if (m.optBoolean("removed") || m.optLong("reply_to_root") != replyTo) continue;
                    if (q.containsKey("since") && m.getLong("timestamp") <= num(q.get("since"))) continue;
                    shown.put(message(chat, m, me));
                }
                if ("newest".equals(q.get("order"))) {
                    JSONArray reversed = new JSONArray();
                    for (int i = shown.length() - 1; i >= 0; i--) reversed.put(shown.get(i));
                    shown = reversed;
                }
                return new JSONObject().put("messages", shown).put("timestamp", System.currentTimeMillis() / 1000)
                        .put("cursor", JSONObject.NULL).put("top_cursor", JSONObject.NULL);
            }
            case "/v1/livechats/attendees": {
                JSONArray users = new JSONArray();
                for (int i = 0; i < subscribers.length(); i++) users.put(user(find("users", subscribers.getLong(i)), me));
                return new JSONObject().put("users", users).put("next_cursor", 0);
            }
            case "/v1/livechats/post": {
                String text = q.get("message");
                if (text == null || text.trim().isEmpty()) return new JSONObject().put("error", "The message is empty.");
                long root = num(q.get("reply_to"));
                if (root > 0 && findById(messages, root) == null) return new JSONObject().put("error", "no such message").put("code", 404);
                JSONObject m = new JSONObject().put("id", nextId(chat)).put("user_id", me.getLong("id")).put("message", text)
                        .put("timestamp", System.currentTimeMillis() / 1000).put("reply_to_root", root).put("voters", new JSONArray());
                messages.put(m);
                return new JSONObject().put("message", message(chat, m, me));
            }
            case "/v1/livechats/delete": {
                JSONObject m = findById(messages, num(q.get("message_id")));
                if (m == null || m.optBoolean("removed")) return new JSONObject().put("error", "no such message").put("code", 404);
                if (m.getLong("user_id") != me.getLong("id") && chat.getLong("host_id") != me.getLong("id")) {
                    return new JSONObject().put("error", "not_authorized").put("code", 403);
                }
                m.put("removed", true);
                return new JSONObject().put("success", true);
            }
            case "/v1/livechats/vote":
            case "/v1/livechats/unvote": {
                JSONObject m = findById(messages, num(q.get("message_id")));
                if (m == null || m.optBoolean("removed")) return new JSONObject().put("error", "no such message").put("code", 404);
                JSONArray voters = listOf(m, "voters");
                remove(voters, me.getLong("id"));
                if (path.endsWith("/vote")) voters.put(me.getLong("id"));
                return new JSONObject().put("message", message(chat, m, me));
            }
            case "/v1/livechats/subscribe":
            case "/v1/livechats/unsubscribe":
                remove(subscribers, me.getLong("id"));
                if (path.endsWith("/subscribe")) subscribers.put(me.getLong("id"));
                return new JSONObject().put("success", true).put("subscribed", path.endsWith("/subscribe"));
            default: return null;
        }
    }
    /** A message as the app reads it: its author, likes and the count of its replies. */
    private JSONObject message(JSONObject chat, JSONObject m, JSONObject me) throws JSONException {
        JSONObject author = find("users", m.getLong("user_id"));
        JSONArray voters = listOf(m, "voters");
        JSONObject out = new JSONObject(m.toString());
        out.remove("voters");
        int replies = 0;
        JSONArray messages = chat.getJSONArray("messages");
        for (int i = 0; i < messages.length(); i++) {
            if (messages.getJSONObject(i).optLong("reply_to_root") == m.getLong("id") && !messages.getJSONObject(i).optBoolean("removed")) replies++;
        }
        return out.put("message_id", m.getLong("id")).put("user", user(author, me)).put("username", author.getString("username"))
                .put("user_name", author.getString("username")).put("user_image", author.optString("image_url"))
                .put("votecount", voters.length()).put("i_voted", contains(voters, me.getLong("id")))
                .put("status", 1).put("hidden", false).put("removed", false).put("has_more_replies", replies > 0)
                .put("replies", new JSONArray());
    }
    /** Seconds since the epoch as the app's dates read ("yyyy-MM-dd HH:mm:ss", UTC). */
    private static String utc(long seconds) {
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US);
        f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return f.format(new java.util.Date(seconds * 1000));
    }
    /** A sale's deal price is its price; it is for sale while any is in stock. */
    private void shopFields() {
        try {
            JSONArray things = state.getJSONArray("things");
            for (int i = 0; i < things.length(); i++) {
                JSONArray sales = things.getJSONObject(i).getJSONArray("sales");
                for (int j = 0; j < sales.length(); j++) {
                    JSONObject sale = sales.getJSONObject(j);
                    sale.put("deal_price", sale.getString("price")).put("available_for_sale", sale.optLong("quantity") > 0);
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
