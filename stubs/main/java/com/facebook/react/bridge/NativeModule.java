/** Stand-in for React Native's NativeModule (no JS runs here): a Java module known to JS by name. */
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
