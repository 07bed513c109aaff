/*
 * Chooses the WebView engine at startup from a stored preference. The value 'false', in any letter
 * case, forces the system WebView. A missing or other value starts X5 initialization with a
 * callback that only logs its progress.
 */
package com.priberix.dmallos.page.web;

import android.content.Context;
import android.util.Log;

import com.priberix.dmallos.util.Constants;
import com.priberix.dmallos.util.SharedPrefsHelper;
import com.priberix.gacommon.base.GAStringUtils;
import com.tencent.smtt.sdk.QbSdk;

public class X5WebviewManager {

    private static final String TAG = X5WebviewManager.class.getSimpleName();

    public static void init(Context context) {

        String x5config = SharedPrefsHelper.getValue(Constants.SP_ANDROID_ENABLE_X5WEBVIEW, "");
        if (!GAStringUtils.isEmpty(x5config) && x5config.equalsIgnoreCase("false")) {
            // 禁用x5
            QbSdk.forceSysWebView();
        } else {

            // Both callbacks only write to the log; nothing here waits on them.
            QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

                @Override
                public void onViewInitFinished(boolean b) {
                    Log.d(TAG, " onViewInitFinished is " + b);
                }

                @Override
                public void onCoreInitFinished() {
                    Log.d(TAG, " onCoreInitFinished");

                }
            };

            // x5内核初始化接口
            QbSdk.initX5Environment(context, cb);
        }
    }
}
