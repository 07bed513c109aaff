/** Stand-in for React Native's LifecycleState (no JS runs here): the state a host is in. */
package com.facebook.react.common;

public enum LifecycleState {
    BEFORE_CREATE,
    BEFORE_RESUME,
    RESUMED
}
