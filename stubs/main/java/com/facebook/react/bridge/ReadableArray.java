/** Stand-in for React Native's ReadableArray (no JS runs here): an array passed from JS to Java. */
package com.facebook.react.bridge;

import java.util.ArrayList;

public interface ReadableArray {
    /** Nested maps and arrays come back as HashMap and ArrayList. */
    ArrayList<Object> toArrayList();
}
