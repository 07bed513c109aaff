package rego.printlib.printutil;

import android.util.Log;

/**
 * Port trace used by SerialPort. Lines go to the Android debug log under the tag "REGOLIB", each
 * prefixed with the caller's tag.
 */
public class LogOutFile {

    private static final String TAG = "REGOLIB";

    /**
     * 功能: 输出一行日志
     * @param strTag 操作名，如 "open"、"write"
     * @param strMsg 内容；末尾的换行会去掉，null 记为空
     */
    public static void d(String strTag, String strMsg) {
        String msg = strMsg == null ? "" : strMsg.trim();
        Log.d(TAG, strTag + ": " + msg);
    }
}
