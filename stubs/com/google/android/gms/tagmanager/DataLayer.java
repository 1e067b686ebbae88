// Stand-in for the tag manager's data layer: keeps the values pushed to it; no tags fire.
package com.google.android.gms.tagmanager;

import java.util.HashMap;
import java.util.Map;

public final class DataLayer {
    private final Map<String, Object> model = new HashMap<>();

    public static Map<String, Object> mapOf(Object... keysAndValues) {
        if (keysAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("Odd number of arguments: keys and values go in pairs");
        }
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
        }
        return map;
    }

    public synchronized void push(String key, Object value) {
        model.put(key, value);
    }
}
