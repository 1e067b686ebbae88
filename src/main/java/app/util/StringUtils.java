package app.util;

import android.os.Bundle;

import org.json.JSONObject;

import java.util.Map;

/**
 * String building and JSON field copying shared by the parsers and screens.
 *
 * The copy helpers write one field from a JSON object into a map and hand back the value of
 * another field of the same object, so a caller can store it under the name it chooses.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class StringUtils {

    public static String concat(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    public static String Concat(String prefix, String value) {
        return prefix + value;
    }

    public static String ConcatInt(String prefix, int value) {
        return prefix + value;
    }

    public static String prefixed(String prefix, String value) {
        return prefix + value;
    }

    public static String withPrefix(String prefix, String value) {
        return prefix + value;
    }

    public static String prefixValue(String prefix, int value) {
        return prefix + value;
    }

    public static String wrapValue(String prefix, int value, String suffix) {
        return prefix + value + suffix;
    }

    public static String joinParts(StringBuilder head, String middle, String tail) {
        return head.append(middle).append(tail).toString();
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static StringBuilder newBuilder(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb;
    }

    public static StringBuilder builder(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder builderOf(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder createBuilder(String start, Object value) {
        return new StringBuilder(start).append(value);
    }

    public static StringBuilder joinBuilder(String start, Object value) {
        return new StringBuilder(start).append(value);
    }

    public static StringBuilder prefixedBuilder(String key, String separator) {
        return new StringBuilder(key).append(separator);
    }

    public static StringBuilder appendText(String start, String value) {
        return new StringBuilder(start).append(value);
    }

    /** (a - b) * t + base: with base b, the value moves from b at t = 0 to a at t = 1. */
    public static float interpolate(float a, float b, float t, float base) {
        return (a - b) * t + base;
    }

    public static float lerp(float a, float b, float t, float base) {
        return (a - b) * t + base;
    }

    public static Bundle bundleOf(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }

    public static Bundle singleStringBundle(String key, String value) {
        return bundleOf(key, value);
    }

    // Each copies json[key] into map[mapKey], then returns json's retKey (as a string or an int).

    public static String copyString(JSONObject json, String key, Map map, String mapKey, String retKey) {
        map.put(mapKey, json.optString(key));
        return json.optString(retKey);
    }

    public static String copyStringField(JSONObject json, String key, Map map, String mapKey, String retKey) {
        return copyString(json, key, map, mapKey, retKey);
    }

    public static String copyStringAndOpt(JSONObject json, String key, Map map, String mapKey, String retKey) {
        return copyString(json, key, map, mapKey, retKey);
    }

    public static Object getJsonValueAs(JSONObject json, String key, Map map, String mapKey, String retKey) {
        return copyString(json, key, map, mapKey, retKey);
    }

    public static void copyBoolean(JSONObject json, String key, boolean def, Map map, String mapKey) {
        map.put(mapKey, json.optBoolean(key, def));
    }

    public static void putOptBoolean(JSONObject json, String key, boolean def, Map map, String mapKey) {
        copyBoolean(json, key, def, map, mapKey);
    }

    public static void copyInt(JSONObject json, String key, int def, Map map, String mapKey) {
        map.put(mapKey, json.optInt(key, def));
    }

    /** Copies an int or a boolean field, as the type of the default tells. */
    public static void copyJsonValue(JSONObject json, String key, Object def, Map map, String mapKey) {
        if (def instanceof Boolean) {
            map.put(mapKey, json.optBoolean(key, (Boolean) def));
        } else {
            map.put(mapKey, json.optInt(key, ((Number) def).intValue()));
        }
    }

    // Each puts value into map[key], then returns json's retKey as an int.

    public static Integer copyInteger(Map map, String key, Object value, JSONObject json, String retKey) {
        map.put(key, value);
        return json.optInt(retKey);
    }

    public static Integer putJsonValue(Map map, String key, Object value, JSONObject json, String retKey) {
        return copyInteger(map, key, value, json, retKey);
    }

    public static Integer putAndOpt(Map map, String key, Object value, JSONObject json, String retKey) {
        return copyInteger(map, key, value, json, retKey);
    }

    public static Integer optCountOr(Map map, String key, Object value, JSONObject json, String retKey) {
        return copyInteger(map, key, value, json, retKey);
    }
}
