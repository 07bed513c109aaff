package com.priberix.stubs;

import android.content.Context;

import com.tencent.smtt.sdk.TbsDownloader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the X5 core's download service, which cannot be reached here: asked whether a core
 * must be downloaded, it answers no at once. The real check runs on X5's own background thread,
 * which outlives a Robolectric test and can be caught mid-write by the next test's reset.
 */
@Implements(className = "com.tencent.smtt.sdk.TbsDownloader", isInAndroidSdk = false)
public class ShadowTbsDownloader {

    @Implementation
    protected static boolean needDownload(Context context, boolean isAutoUpdate, boolean isQuery, boolean isDecoupleCore,
                                          TbsDownloader.TbsDownloaderCallback callback) {
        if (callback != null) {
            callback.onNeedDownloadFinish(false, 0);
        }
        return false;
    }
}
