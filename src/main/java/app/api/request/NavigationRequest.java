/*
 * Parses the "navigation" array of a response into nested ResponseMaps with title, image_url and,
 * when any survive, children. Nodes flagged hidden_on_apps are skipped at every depth. JSON errors
 * escape as unchecked exceptions through sneakyThrow.
 */
package app.api.request;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.StringUtils;

public final class NavigationRequest extends Api.PagedRequest<Long> {

    /**
     * Recurses on each child, so a hidden node drops its whole subtree. A node whose children are
     * absent or all hidden gets no "children" key, not an empty list.
     */
    public final Api.ResponseMap parseItem(JSONObject n) {
        try {
            Api.ResponseMap data = new Api.ResponseMap();
            data.put("title", StringUtils.copyString(n, "url", data, "url", "title"));
            data.put("image_url", n.optString("image_url"));

            JSONArray childArray = n.optJSONArray("children");
            if (childArray != null) {
                Api.ResultList children = new Api.ResultList();
                for (int i = 0, count = childArray.length(); i < count; i++) {
                    JSONObject ca = childArray.getJSONObject(i);
                    if (!ca.optBoolean("hidden_on_apps")) {
                        children.add(parseItem(ca));
                    }
                }
                if (children.size() > 0) {
                    data.put("children", children);
                }
            }
            return data;
        } catch (JSONException e) {
            // sneakyThrow never returns; the throw keyword only satisfies the compiler's need for
            // an exit.
            throw sneakyThrow(e);
        }
    }

    public NavigationRequest(final Context c) {
        super(c);
    }

    @Override
    public boolean parseResponse(JSONObject json, Api.ResultList array) {
        try {
            // getJSONArray throws when "navigation" is missing, so such a response fails instead
            // of yielding an empty list.
            JSONArray children = json.getJSONArray("navigation");
            for (int i = 0, count = children.length(); i < count; i++) {
                JSONObject n = children.getJSONObject(i);
                if (!n.optBoolean("hidden_on_apps")) {
                    array.add(parseItem(n));
                }
            }
            return true;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public String getUrl() {
        return "https://api.shop.example/v1/contents/navigation";
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the checked exception passes through unchanged.
        throw (T) thrown;
    }
}
