package com.priberix.gacommon.base;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class GAStringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Null stays null.
     */
    public static String trim(String s) {
        return s == null ? null : s.trim();
    }

    /**
     * "abc" gives "Abc"; null and "" come back as they are.
     */
    public static String firstToUpper(String s) {
        if (isEmpty(s)) {
            return s;
        }
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /**
     * Returns null for null, empty or invalid JSON, and for JSON that is not an object.
     */
    public static Map<String, Object> jsonStrToMap(String json) {
        if (isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, new TypeToken<Map<String, Object>>() {
            }.getType());
        } catch (Exception e) {
            return null;
        }
    }
}
