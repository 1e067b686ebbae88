// Stand-in for the code shrinker's outlined helpers under their shrunk name: string building and a JSON copy.
// The shrinker generates this class per build (as com.android.tools.r8.GeneratedOutlineSupport, with methods numbered per build),
// so no library holds it and its own method names can not be told: the shrunk names stay.
package a.b.c.a;

import java.util.Map;

import org.json.JSONObject;

public final class a_2 {
    /** A builder that starts with text. */
    public static StringBuilder a(String text) {
        return new StringBuilder(text);
    }

    /** Copies json's fromKey into map under toKey and returns json's resultKey ("" when absent). */
    @SuppressWarnings("unchecked")
    public static String a(JSONObject json, String fromKey, Map map, String toKey, String resultKey) {
        map.put(toKey, json.optString(fromKey));
        return json.optString(resultKey);
    }

    /** The two texts joined. */
    public static String a(String text, String more) {
        return text + more;
    }
}
