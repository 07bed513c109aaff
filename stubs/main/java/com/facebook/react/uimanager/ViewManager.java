/**
 * Stand-in for React Native's ViewManager: a placeholder type only, since no JS runs here and no
 * native views are ever created for it.
 */
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
