// Part of the API server stand-in: sign-up, sign-in (password or a network's token), linking and unlinking a network, password reset, email confirmation.
package apiserver;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account paths, on the server's state: "users" and, per user, "accounts" (password, email
 * confirmation key, and the token of each network the account is linked with).
 */
final class Accounts {
    private Accounts() {
    }

    static JSONObject route(ApiServer server, String path, Map<String, String> q) throws JSONException {
        switch (path) {
            case "/oauth2/access_token": return token(server, q);
            case "/v1/users/signup": return signup(server, q);
            case "/v1/users/reset_password": {
                if (userBy(server, "email", q.get("email")) == null && userBy(server, "username", q.get("email")) == null) {
                    return error("No account uses that email address.", 404);
                }
                return new JSONObject().put("status", "sent");
            }
            case "/v1/users/email_confirmation": {
                JSONObject account = accountBy(server, "email_key", q.get("key"));
                if (account == null) return error("This confirmation link is not valid.", 400);
                account.remove("email_key");
                return new JSONObject().put("email", user(server, account.getLong("user_id")).getString("email"));
            }
            case "/v1/users/link_account": {
                JSONObject me = userBy(server, "token", q.get("token"));
                if (me == null) return error("login required", 401);
                String network = network(q);
                JSONObject account = accountBy(server, "user_id", me.getString("id"));
                if (account == null) {
                    account = new JSONObject().put("user_id", me.getLong("id"));
                    server.state.getJSONArray("accounts").put(account);
                }
                account.put(network, q.get("auth_token"));
                return new JSONObject().put("status", "linked");
            }
            case "/v1/users/unlink_account": {
                JSONObject me = userBy(server, "token", q.get("token"));
                if (me == null) return error("login required", 401);
                String network = network(q);
                JSONObject account = accountBy(server, "user_id", me.getString("id"));
                if (account == null || account.remove(network) == null) return error("No " + network + " account is linked.", 400);
                return new JSONObject().put("status", "unlinked");
            }
            default:
                return null;
        }
    }

    /** The network a link or unlink names by its type ("fb", "tw", "google-oauth2"). */
    private static String network(Map<String, String> q) {
        return "fb".equals(q.get("type")) ? "facebook" : "tw".equals(q.get("type")) ? "twitter"
                : "google-oauth2".equals(q.get("type")) ? "google" : String.valueOf(q.get("type"));
    }

    /** A token for a password, or for a network's token that an account is linked with. */
    private static JSONObject token(ApiServer server, Map<String, String> q) throws JSONException {
        String grant = String.valueOf(q.get("grant_type"));
        JSONObject account;
        if (grant.equals("password")) {
            String name = q.get("username");
            JSONObject user = userBy(server, "email", name);
            if (user == null) user = userBy(server, "username", name);
            account = user == null ? null : accountBy(server, "user_id", user.getString("id"));
            if (account == null || !account.optString("password").equals(q.get("password"))) {
                return error("The email or password you entered is incorrect.", 401);
            }
        } else if (grant.endsWith("_auth")) {
            String network = grant.substring(0, grant.length() - "_auth".length());
            account = accountBy(server, network, q.get(network + "_token"));
            if (account == null) return error("No account is linked with this " + network + " login.", 401);
        } else {
            return error("unsupported grant_type " + grant, 400);
        }
        JSONObject user = user(server, account.getLong("user_id"));
        return new JSONObject().put("access_token", user.getString("token")).put("token_secret", "")
                .put("user", new JSONObject(user.toString()).put("user_id", user.getLong("id")));
    }

    private static JSONObject signup(ApiServer server, Map<String, String> q) throws JSONException {
        String username = q.get("username");
        String email = q.get("email");
        String method = String.valueOf(q.get("auth_method"));
        if (username == null || username.isEmpty()) return error("Please choose a username.", 400);
        if (userBy(server, "username", username) != null) return error("That username is taken.", 400);
        if (email == null || email.isEmpty()) return error("Please enter your email address.", 400);
        if (userBy(server, "email", email) != null) return error("An account already uses that email address.", 400);
        if (method.equals("fancy") && String.valueOf(q.get("password")).length() < 6) {
            return error("Passwords are at least 6 characters long.", 400);
        }
        JSONArray users = server.state.getJSONArray("users");
        long id = 1;
        for (int i = 0; i < users.length(); i++) id = Math.max(id, users.getJSONObject(i).getLong("id") + 1);
        String fullname = q.get("fullname");
        JSONObject user = new JSONObject().put("id", id).put("username", username)
                .put("fullname", fullname == null || fullname.isEmpty() ? username : fullname).put("email", email)
                .put("token", "token-" + username).put("image_url", "").put("following", new JSONArray());
        users.put(user);
        JSONObject account = new JSONObject().put("user_id", id);
        if (method.equals("fancy")) {
            account.put("password", q.get("password"));
        } else {
            account.put(method, q.get("auth_token"));
        }
        server.state.getJSONArray("accounts").put(account);
        return new JSONObject().put("user", new JSONObject(user.toString()).put("user_id", id));
    }

    private static JSONObject error(String message, int code) throws JSONException {
        return new JSONObject().put("error", message).put("code", code);
    }

    private static JSONObject user(ApiServer server, long id) throws JSONException {
        return userBy(server, "id", String.valueOf(id));
    }

    private static JSONObject userBy(ApiServer server, String key, String value) throws JSONException {
        return find(server.state.getJSONArray("users"), key, value);
    }

    private static JSONObject accountBy(ApiServer server, String key, String value) throws JSONException {
        return find(server.state.getJSONArray("accounts"), key, value);
    }

    private static JSONObject find(JSONArray rows, String key, String value) throws JSONException {
        for (int i = 0; value != null && i < rows.length(); i++) {
            if (value.equalsIgnoreCase(rows.getJSONObject(i).optString(key, null))) return rows.getJSONObject(i);
        }
        return null;
    }
}
