/*
 * Holds the preference key that X5WebviewManager reads to enable or disable X5.
 */
package com.priberix.dmallos.util;

public class Constants {
    public static String SP_ANDROID_ENABLE_X5WEBVIEW = "SP_ANDROID_ENABLE_X5WEBVIEW";
}
