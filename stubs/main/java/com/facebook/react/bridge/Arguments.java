/** Stand-in for React Native's Arguments (no JS runs here): makes maps to hand to JS. */
package com.facebook.react.bridge;

public class Arguments {

    private Arguments() {
    }

    public static WritableMap createMap() {
        return new WritableNativeMap();
    }
}
