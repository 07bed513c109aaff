/*
 * Static helpers over a Context: a device id kept in GAStorage, the build's version name, screen
 * metrics and a network check. getUUID reads GAStorage, so GAStorage.init must have run before it
 * is called.
 */
package com.priberix.dmallos.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.priberix.dmallos.BuildConfig;
import com.priberix.gacommon.base.ResourcePath;
import com.priberix.gastorage.GAStorage;

import java.util.UUID;

public class AndroidUtil {

    /**
     * The device's id for the tower server: made once and kept in storage.
     */
    public static synchronized String getUUID(Context context) {
        String uuid = GAStorage.getInstance().get(ResourcePath.LIGHTOUSE_UUID_KEY);
        // A missing or empty stored value makes a new random id; because the method is
        // synchronized, two threads cannot each store a different one.
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            GAStorage.getInstance().set(ResourcePath.LIGHTOUSE_UUID_KEY, uuid);
        }
        return uuid;
    }

    public static String getAppVersionName() {
        return BuildConfig.VERSION_NAME;
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getScreenHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    public static int px2dip(Context context, float px) {
        // Adding 0.5 before the int cast rounds to the nearest dip: 45 px at density 2.0 gives
        // 22.5 + 0.5, which is 23.
        return (int) (px / getDisplayMetrics(context).density + 0.5f);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service, the device counts as offline.
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // When there is no active network the info is null, which also gives false.
        return info != null && info.isConnected();
    }
}
