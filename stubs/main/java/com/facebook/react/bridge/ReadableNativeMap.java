/**
 * Stand-in for React Native's ReadableNativeMap (no JS runs here): backed by a plain Java map.
 * Values keep the Java type they were put with (an int stays an Integer).
 */
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ReadableNativeMap implements ReadableMap {

    protected final Map<String, Object> values = new LinkedHashMap<>();

    protected ReadableNativeMap() {
    }

    @Override
    public HashMap<String, Object> toHashMap() {
        HashMap<String, Object> result = new HashMap<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof ReadableMap) {
                value = ((ReadableMap) value).toHashMap();
            } else if (value instanceof ReadableArray) {
                value = ((ReadableArray) value).toArrayList();
            }
            result.put(entry.getKey(), value);
        }
        return result;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
