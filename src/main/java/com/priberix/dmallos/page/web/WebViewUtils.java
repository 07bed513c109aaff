/*
 * Configures X5 WebView instances and builds URLs for them. initWebSettings registers the
 * JavaScript bridges and turns on storage, file access and wide-viewport layout.
 * setWebViewCacheMode picks the cache mode for each URL through needCache, which reads back, on
 * every call, a semicolon-separated prefix list that updateWebviewCacheWhiteList stores in shared
 * preferences. getUrlWithParams appends encoded parameters and uses a different separator for
 * hash-style URLs.
 */
package com.priberix.dmallos.page.web;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.priberix.dmallos.page.BasePage;
import com.priberix.dmallos.util.AndroidUtil;
import com.priberix.dmallos.util.SharedPrefsHelper;
import com.priberix.gabridge.web.GalleonJS;
import com.priberix.gabridge.web.WebPageBridge;
import com.priberix.gacommon.base.UrlEncoder;
import com.priberix.garouter.navigator.GANavigator;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.util.Map;

public class WebViewUtils {

    private static final String TAG = WebViewUtils.class.getSimpleName();

    private static final String SPF_KEY = "webview_cache_white_list";

    /**
     * Only LOAD_DEFAULT allows cached responses; every URL that needCache rejects, including null
     * or empty ones, gets LOAD_NO_CACHE.
     */
    public static void setWebViewCacheMode(WebView webView, String currentUrl) {
        if (needCache(currentUrl)) {
            Log.d(TAG, "set webview[" + currentUrl + "] cache mode --> LOAD_DEFAULT");
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            Log.d(TAG, "set webview[" + currentUrl + "] cache mode --> LOAD_NO_CACHE");
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
    }

    public static void updateWebviewCacheWhiteList(String settingList) {
        Log.d(TAG, "update white list --> " + settingList);
        // Null or empty input returns early, so the stored list is kept rather than cleared.
        if (TextUtils.isEmpty(settingList)) {
            return;
        }
        SharedPrefsHelper.setKeyValue(SPF_KEY, settingList);
        Log.d(TAG, "white list updated to --> " + settingList);
    }

    private static String[] getWebViewCacheWhiteList() {
        String pageList = SharedPrefsHelper.getValue(SPF_KEY);
        if (TextUtils.isEmpty(pageList)) {
            return null;
        }
        // A stored value 'a.example/shop;b.example' gives two prefixes; consecutive separators
        // produce empty entries, which needCache skips.
        return pageList.split(";");
    }

    private static boolean needCache(String currentUrl) {
        if (TextUtils.isEmpty(currentUrl)) {
            return false;
        }
        // This marker anywhere in the URL forces caching, whatever the stored list holds.
        if (currentUrl.contains("appCacheMode=default")) {
            return true;
        }

        String[] webviewCacheList = getWebViewCacheWhiteList();
        if (webviewCacheList == null) { // 白名单为空，不缓存
            return false;
        }

        for (String pageUrl : webviewCacheList) {
            if (TextUtils.isEmpty(pageUrl)) {
                continue;
            }
            if (currentUrl.startsWith("http://" + pageUrl)
                    || currentUrl.startsWith("https://" + pageUrl)) {
                return true;
            }
        }

        return false;
    }

    public static void initWebSettings(WebView mWebView, BasePage pageFragment) {
        // Only a null WebView is tolerated; pageFragment is dereferenced below without a check.
        if (null == mWebView) {
            return;
        }
        // 提供给页面的方法
        WebPageBridge webPageBridge = new WebPageBridge();
        webPageBridge.setNavigator(GANavigator.getInstance());
        webPageBridge.setWebView(mWebView);
        webPageBridge.setDMWebpage(pageFragment);
        mWebView.addJavascriptInterface(webPageBridge, "pageBridge");
        final BasePage page = pageFragment;
        // The callback lets the GalleonJS bridge read and replace the page's context params, so
        // the page and the bridge share that state.
        GalleonJS galleonJS =
                new GalleonJS(
                        pageFragment.getContext(),
                        GANavigator.getInstance(),
                        mWebView,
                        pageFragment.pageContextsParams,
                        new GalleonJS.WebviewContextParamsCallback() {
                            @Override
                            public void contextParams(Map<String, Object> contextParams) {
                                Log.d(TAG, "GalleonJS 返回 contextParams = " + contextParams);
                                page.setPageContextsParams(contextParams);
                            }

                            @Override
                            public Map<String, Object> getContextParams() {
                                return page.getPageContextsParams();
                            }
                        });
        mWebView.addJavascriptInterface(galleonJS, "AndroidMessageProxy");
        mWebView.addJavascriptInterface(new MiniOSWebBridge(), MiniOSWebBridge.NAME);

        WebSettings settings = mWebView.getSettings();

        settings.setJavaScriptEnabled(true);
        String ua = settings.getUserAgentString();
        // The version is appended directly after the existing user agent text, with no separator
        // added.
        ua += "PriberixOS/" + AndroidUtil.getAppVersionName();
        settings.setUserAgentString(ua);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        settings.setDatabaseEnabled(true);
        settings.setSupportMultipleWindows(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setPluginState(WebSettings.PluginState.ON);

        mWebView.setHorizontalScrollBarEnabled(false);

        // Images load automatically only on API 19 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLoadsImagesAutomatically(true); // 支持自动加载图片
        } else {
            settings.setLoadsImagesAutomatically(false); // 低版本不自动加载图片
        }

        // 适配屏幕宽度
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        mWebView.setDownloadListener(new BaseCommonWebViewDownloadListener(pageFragment.getContext()));

    }


    /*
     * 拼接url参数
     */
    public static String getUrlWithParams(String url, Map<String, Object> params) {
        // A null URL, or a null or empty map, returns the URL unchanged.
        if (url == null || params == null || params.size() <= 0) {
            return url;
        }
        //hash合并参数方式有所不同
        if (url.startsWith("http") && url.contains("#")) {
            if (url.substring(url.indexOf("#")).contains(":")) {
                url += "&";
            } else {
                url += ":";
            }

        } else if (url.contains("?")) {
            url += "&";
        } else {
            url += "?";
        }
        return url + UrlEncoder.encodeObjParams(params);
    }
}
