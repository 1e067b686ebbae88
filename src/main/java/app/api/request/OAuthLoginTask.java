/*
 * Signs in off the calling thread: execute runs login through inBackground, and login builds a
 * form from loginParams, posts it with the shared ApiHost client and sorts the reply into a
 * refusal, a failure or a JSON answer. The runnable given to answer then makes one listener call.
 * Only an answer with neither a refusal nor a failure reaches signedIn, which stores the session
 * in AppPreferences before calling onLoggedIn.
 */
package app.api.request;

import android.content.Context;
import android.net.Uri;

import app.ui.util.AppPreferences;

import com.zallavia.app.network.ApiHost;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs in: sends loginParams ("&key=value..." with the grant: a password, or a network's token)
 * to the token endpoint, keeps the token and the user as the signed-in user, and answers the
 * listener: onLoggedIn, onRejected with the server's message when it refuses, else onError.
 */
public class OAuthLoginTask extends FancyApi.BaseRequest {
    public AppPreferences.AuthMethod authMethod;
    public String loginParams;
    public FancyApi.OAuthListener listener;

    public OAuthLoginTask(Context context) {
        super(context);
        url = "https://api.shop.example/oauth2/access_token";
    }

    public void execute(Void... unused) {
        // A cancel reaches the listener on the error path, as onError("cancelled"), not through a
        // callback of its own.
        cancelNotice = new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onError("cancelled");
            }
        };
        inBackground(new Runnable() {
            @Override
            public void run() {
                login();
            }
        });
    }

    public final void login() {
        FormBody.Builder form = new FormBody.Builder();
        // The scheme and host are there only so Uri can split the query. For example,
        // "&username=a&password=b" yields the keys username and password, plus an empty key from
        // the leading "&" that the check below drops. A null loginParams gives an empty form, and
        // a repeated key keeps only its first value.
        Uri pieces = Uri.parse("form://login?" + (loginParams == null ? "" : loginParams));
        for (String key : pieces.getQueryParameterNames()) {
            if (key.length() > 0) form.add(key, pieces.getQueryParameter(key));
        }
        Request request = new Request.Builder().url(url).post(form.build()).build();
        String rejected = null;
        String error = null;
        JSONObject json = null;
        // This is a blocking call, and the response is closed on leaving the block.
        try (Response response = ApiHost.client().newCall(request).execute()) {
            String text = response.body() == null ? "" : response.body().string();
            json = new JSONObject(text);
            // The "error" key wins over the status: a 400 with {"error":"invalid_grant"} becomes
            // onRejected("invalid_grant"), while a non-2xx reply without that key becomes an error
            // such as "401 Unauthorized". An empty or non-JSON body throws and lands in the catch.
            if (json.has("error")) {
                rejected = json.optString("error");
            } else if (!response.isSuccessful()) {
                error = response.code() + " " + response.message();
            }
        } catch (IOException | JSONException e) {
            error = e.getMessage() == null ? e.toString() : e.getMessage();
        }
        final String refusal = rejected;
        final String failure = error;
        final JSONObject answer = json;
        answer(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (refusal != null) {
                    listener.onRejected(refusal);
                } else if (failure != null) {
                    listener.onError(failure);
                } else {
                    signedIn(answer);
                }
            }
        });
    }

    /** Keeps the token and the user as the signed-in user, then tells the listener. */
    public final void signedIn(JSONObject json) {
        try {
            // user and access_token are read before any preference is written, so a reply missing
            // either goes to onError with nothing stored. A missing token_secret becomes null.
            FancyApi.ResponseMap user = FancyApi.ResponseMap.fromJson(json.getJSONObject("user"));
            Token2 token = new Token2(json.getString("access_token"), json.optString("token_secret", null), 0);
            AppPreferences prefs = AppPreferences.getInstance(context);
            prefs.setAuthMethod(authMethod);
            prefs.setAuthTokens(token);
            prefs.setUserId(json.getJSONObject("user").getInt("id"));
            prefs.setUsername(json.getJSONObject("user").optString("username"));
            prefs.setFullName(json.getJSONObject("user").optString("fullname"));
            listener.onLoggedIn(token, user);
        } catch (JSONException e) {
            listener.onError(e.getMessage());
        }
    }
}
