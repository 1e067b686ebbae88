/*
 * Turns a url-encoded form string into "key:value" params and posts them to the given url,
 * reporting back through ApiCallback.listener.
 */
package com.zallavia.app.data.api;

import app.api.request.FancyApi;

/** Posts form data ("&key=value" pieces) to the url the campaign names (its payment service). */
public class FormPostRequest extends FancyApi.ApiRequest {
    public final String formData;

    public FormPostRequest(String url, String formData) {
        super(null);
        this.url = url;
        this.formData = formData;
    }

    public void execute(ApiCallback callback) {
        java.util.List<String> fields = new java.util.ArrayList<String>();
        for (String piece : formData.split("&")) {
            int eq = piece.indexOf('=');
            // Pieces without '=' or with an empty key are skipped; for example, "a=1&b=x%20y"
            // gives "a:1" and "b:x y".
            if (eq > 0) fields.add(piece.substring(0, eq) + ":" + android.net.Uri.decode(piece.substring(eq + 1)));
        }
        params = fields.toArray(new String[fields.size()]);
        start(ApiCallback.listener(callback));
    }
}
