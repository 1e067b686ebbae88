// Stand-in for the card processor's token: an id read from the token's JSON.
package com.stripe.android.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class Token {
    private final String id;

    public Token(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /** The token in the JSON form the payment sheet hands back, or null when it can't be read. */
    public static Token fromString(String json) {
        try {
            return new Token(new JSONObject(json).getString("id"));
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }
}
