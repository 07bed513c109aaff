/** Stand-in for React Native's WritableArray (no JS runs here): an array built in Java for JS. */
package com.facebook.react.bridge;

public interface WritableArray extends ReadableArray {
    void pushString(String value);

    void pushBoolean(boolean value);

    void pushInt(int value);

    void pushDouble(double value);

    void pushMap(ReadableMap value);

    void pushArray(ReadableArray value);
}
