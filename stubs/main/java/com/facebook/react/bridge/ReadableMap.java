/** Stand-in for React Native's ReadableMap (no JS runs here): a map passed from JS to Java. */
package com.facebook.react.bridge;

import java.util.HashMap;

public interface ReadableMap {
    /** Nested maps and arrays come back as HashMap and ArrayList. */
    HashMap<String, Object> toHashMap();
}
