/*
 * Wraps one SharedPreferences file behind static getters and setters. getPreference opens the file
 * on first use, with mContext or else the application context, and caches it. mPreferenceName must
 * therefore be set before that first call, since later changes to it are ignored. Each write uses
 * its own Editor and goes through commitOrApply, so each setKeyValue call is persisted on its own.
 */
package com.priberix.dmallos.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;

import com.priberix.dmallos.PriberixMiniOSApplication;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * @Description:preference的辅助方法类
 */
public class SharedPrefsHelper {

    private static final String TAG = "SharedPrefsHelper";
    /**
     * 建议使用程序包名作为存储文件名，设置后不可更改，否则原数据无法读取
     */
    protected static String mPreferenceName = null;

    private static SharedPreferences preferences = null;
    private static Context mContext = null;

    public static SharedPreferences getPreference() {
        // The file is opened once and reused; only the name in effect at this first call counts.
        if (preferences == null) {
            preferences = getContext().getSharedPreferences(mPreferenceName, Context.MODE_PRIVATE);
        }
        return preferences;
    }

    protected static Context getContext() {
        // While mContext is null, the application context is used.
        if (SharedPrefsHelper.mContext == null) {
            return PriberixMiniOSApplication.getContext();
        }
        return SharedPrefsHelper.mContext;
    }

    public static void setKeyValue(String key, String value) {
        Editor editor = getPreference().edit();
        editor.putString(key, value);
        commitOrApply(editor);
    }

    public static void setKeyValue(String key, boolean value) {
        Editor editor = getPreference().edit();
        editor.putBoolean(key, value);

        commitOrApply(editor);
    }

    public static void setKeyValue(String key, int value) {
        Editor editor = getPreference().edit();
        editor.putInt(key, value);

        commitOrApply(editor);
    }


    public static void setKeyValue(String key, long value) {
        Editor editor = getPreference().edit();
        editor.putLong(key, value);

        commitOrApply(editor);
    }

    protected static void setKeyValue(String key, float value) {
        Editor editor = getPreference().edit();
        editor.putFloat(key, value);

        commitOrApply(editor);
    }

    /**
     * Stores each entry by its runtime type, turning the value into text and parsing it back:
     * Integer 5 becomes "5", then putInt(key, 5). Null values and types other than these five,
     * such as Double, are skipped. Each entry is written with its own editor.
     */
    @SuppressWarnings("rawtypes")
    protected void writeMap(Map<String, Object> map) {
        Set set = map.entrySet();
        Iterator iterator = set.iterator();
        while (iterator.hasNext()) {
            Map.Entry mapentry = (Map.Entry) iterator.next();
            Object object = mapentry.getValue();
            if (object instanceof String) {
                setKeyValue(mapentry.getKey().toString(), mapentry.getValue().toString());
            } else if (object instanceof Integer) {
                setKeyValue(mapentry.getKey().toString(), Integer.parseInt(mapentry.getValue().toString()));
            } else if (object instanceof Boolean) {
                setKeyValue(mapentry.getKey().toString(), Boolean.parseBoolean(mapentry.getValue().toString()));
            } else if (object instanceof Float) {
                setKeyValue(mapentry.getKey().toString(), Float.parseFloat(mapentry.getValue().toString()));
            } else if (object instanceof Long) {
                setKeyValue(mapentry.getKey().toString(), Long.parseLong(mapentry.getValue().toString()));
            }
        }
    }

    protected static float getValueFloat(String key, float defaultValue) {
        return getPreference().getFloat(key, defaultValue);
    }

    /**
     * A missing key reads as false.
     */
    public static boolean getValueBoolean(String key) {
        return getPreference().getBoolean(key, false);
    }

    protected static boolean getValueBoolean(String key, boolean defaultValue) {
        return getPreference().getBoolean(key, defaultValue);
    }

    public static int getValueInt(String key, int defaultValue) {
        return getPreference().getInt(key, defaultValue);
    }

    public static long getValueLong(String key, long defaultValue) {
        return getPreference().getLong(key, defaultValue);
    }

    /**
     * A missing key returns null.
     */
    public static String getValue(String key) {
        return getValue(key, null);
    }

    public static String getValue(String key, String defaultValue) {
        return getPreference().getString(key, defaultValue);
    }

    protected static void removeValue(String key) {
        Editor editor = getPreference().edit();
        editor.remove(key);
        commitOrApply(editor);
    }

    /**
     * Removes every key in this preferences file, including values other classes store through
     * this helper, such as the WebView cache list.
     */
    protected static void clear() {
        Editor editor = getPreference().edit();
        editor.clear();
        commitOrApply(editor);
    }


    /**
     * apply updates the in-memory values at once and writes to disk in the background; commit,
     * used only below API 9, writes synchronously. A null editor is ignored.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static void commitOrApply(Editor editor) {
        if (editor != null) {
            if (hasGingerbread()) {
                editor.apply();
            } else {
                editor.commit();
            }
        }
    }


    private static boolean hasGingerbread() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD;
    }

}
