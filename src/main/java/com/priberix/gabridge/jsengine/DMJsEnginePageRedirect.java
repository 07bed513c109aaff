/*
 * Redirects a page URL through the pixie script. The stop marker cancels navigation by returning
 * null, an empty result keeps the original URL, and any other result replaces it.
 */
package com.priberix.gabridge.jsengine;

import android.content.Context;
import android.text.TextUtils;

import com.priberix.garouter.protocol.GAPageRedirect;

import java.util.Map;

public class DMJsEnginePageRedirect implements GAPageRedirect {
    private Context mContext;
    public DMJsEnginePageRedirect(Context context){
        mContext=context;
    }
    @Override
    public String pageRedirectForUrl(String originUrl, Map<String, Object> contextParams) {
        String jsResultUrl=JSEngineHelper.getPixeJsUrl(mContext,originUrl,contextParams);
        if (JSEngineHelper.PIXIE_STOP.equals(jsResultUrl)){//停止跳转页面
            return null;
        }
        return TextUtils.isEmpty(jsResultUrl)?originUrl:jsResultUrl;
    }
}
