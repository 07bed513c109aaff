/*
 * Keeps boolean and long flags in a private SharedPreferences file named "updateStorage".
 * getInstance stores the given context in a static field and returns one shared instance. It must
 * be called before any getter or setter, and each call replaces the context that all later reads
 * and writes use.
 */
package com.priberix.gastorage;

import android.content.Context;
import android.content.SharedPreferences;

import com.priberix.gacommon.log.GALog;

public class UpdateStorage {
    private static final String storageName = "updateStorage";

    private static GALog logger = new GALog(UpdateStorage.class);

    private static Context mContext;

    public static UpdateStorage getInstance(Context context) {
        mContext = context;
        return StorageHolder.instance;
    }

    private static class StorageHolder {
        public static UpdateStorage instance = new UpdateStorage();
    }

    /**
     * putBoolean takes a primitive, so passing a null value throws NullPointerException on
     * unboxing. commit writes synchronously, and its success flag is ignored.
     */
    public void setBoolean(String key, Boolean value) {
        logger.debug("set : " + key + " = " + value);
        SharedPreferences settings = mContext.getSharedPreferences(storageName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public boolean getBoolean(String k) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(storageName, Context.MODE_PRIVATE);
        // A key that was never set reads as false.
        boolean ret = sharedPreferences.getBoolean(k, false);
        logger.debug("get : " + k + " = " + ret);
        return ret;
    }

    public void setLong(String key, long value) {
        logger.debug("set : " + key + " = " + value);
        SharedPreferences settings = mContext.getSharedPreferences(storageName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public long getLong(String k) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(storageName, Context.MODE_PRIVATE);
        // A key that was never set reads as 0.
        long ret = sharedPreferences.getLong(k, 0);
        logger.debug("get " + k + " = " + ret);
        return ret;
    }
}
