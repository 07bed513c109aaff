package com.priberix.gacommon.base;

import android.app.Application;

public class AndroidUtils {

    /**
     * The process's Application, read from ActivityThread, so no set-up is needed. Null when there
     * is none yet.
     */
    public static Application getApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
