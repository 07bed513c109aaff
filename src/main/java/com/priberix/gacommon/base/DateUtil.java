/*
 * Formats epoch milliseconds as a local date-time string through one shared SimpleDateFormat.
 */
package com.priberix.gacommon.base;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
    private static SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static String formatTime(long time) {
        return formater.format(new Date(time));
    }
}
