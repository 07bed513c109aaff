/*
 * Sends every web page download to another app as an ACTION_VIEW intent for the URL; the user
 * agent, content disposition, mime type and length are not used.
 */
package com.priberix.dmallos.page.web;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.smtt.sdk.DownloadListener;

/**
 * Downloads leave the app: the URL opens with ACTION_VIEW, for the browser to fetch.
 */
public class BaseCommonWebViewDownloadListener implements DownloadListener {
    private final Context mContext;

    public BaseCommonWebViewDownloadListener(Context context) {
        mContext = context;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The stored context need not be an Activity, and starting an activity from a non-Activity
        // context without FLAG_ACTIVITY_NEW_TASK throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
