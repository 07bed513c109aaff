/*
 * Callback through which a page hands back a map of string parameters.
 */
package com.priberix.gacommon.common;

import java.util.Map;

public interface PageCallback {
    void callback(Map<String, String> params);
}
