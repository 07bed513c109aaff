/** Stand-in for React Native's Callback (no JS runs here): a JS function Java can call back. */
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
