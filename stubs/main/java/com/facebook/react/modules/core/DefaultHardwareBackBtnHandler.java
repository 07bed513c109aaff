/**
 * Stand-in for React Native's DefaultHardwareBackBtnHandler (no JS runs here): the host's own back
 * handling, for when JS does not take the back press.
 */
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}
