/*
 * Exposes navigation and history methods to page JavaScript through @JavascriptInterface and
 * forwards them to the native navigator. Navigation calls are posted to the UI thread. Results
 * from pages opened by forward or forwardCallback come back into the page by loading a javascript:
 * URL into the stored WebView. The pushState, popState and replaceState methods run on the calling
 * thread without posting, and keep the Page's URL list in step with the page's own history. The
 * setters must run before page script calls in, because navigation dereferences navigator and
 * webView without null checks.
 */
package com.priberix.gabridge.web;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.priberix.gabridge.page.Page;
import com.priberix.gacommon.base.ThreadUtils;
import com.priberix.gacommon.base.UrlEncoder;
import com.priberix.gacommon.common.PageCallback;
import com.priberix.garouter.navigator.GANavigator;
import com.google.gson.Gson;
import com.tencent.smtt.sdk.WebView;

import java.util.Map;

/**
 * 描述：web端 js调用native端的对象类
 */
public class WebPageBridge {
    private final static String TAG = WebPageBridge.class.getSimpleName();
    private WebView webView;
    private GANavigator navigator;
    private Page mPage;

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public void setNavigator(GANavigator navigator) {
        this.navigator = navigator;
    }

    public void setDMWebpage(final Page DMWebpage) {
        mPage = DMWebpage;
    }

    @JavascriptInterface
    public void forward(final String url) {
        // Navigation is posted to the UI thread instead of running on the thread that delivered
        // the bridge call.
        ThreadUtils.postOnUIThread(new Runnable() {
            @Override
            public void run() {
                navigator.forward(url, new PageCallback() {
                    @Override
                    public void callback(Map<String, String> params) {
                        // The returned params are encoded into a single string and passed as one
                        // double-quoted argument to the page's fixed appPageCallback function.
                        String temp = UrlEncoder.encodeParams(params);
                        webView.loadUrl("javascript:" + "com.priberix.Bridge.appPageCallback(" + "\"" + temp + "\"" + ")");
                    }
                }, null);
            }
        });
    }

    @JavascriptInterface
    public void backward(final String param) {
        ThreadUtils.postOnUIThread(new Runnable() {
            @Override
            public void run() {
                navigator.backward(param);
            }
        });
    }

    @JavascriptInterface
    public void pushFlow() {
        ThreadUtils.postOnUIThread(new Runnable() {
            @Override
            public void run() {
                navigator.pushFlow();
            }
        });
    }

    @JavascriptInterface
    public void popFlow(final String param) {
        ThreadUtils.postOnUIThread(new Runnable() {
            @Override
            public void run() {
                navigator.popFlow(param);
            }
        });
    }

    @JavascriptInterface
    public void callback(final String param) {
        ThreadUtils.postOnUIThread(new Runnable() {
            @Override
            public void run() {
                navigator.callback(param);
            }
        });
    }

    @JavascriptInterface
    public void registRedirect(final String fromUrl, final String toUrl) {
        ThreadUtils.postOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Uses the static navigator method, so the redirect is not tied to this bridge's
                // injected navigator.
                GANavigator.registRedirect(fromUrl, toUrl);
            }
        });
    }

    @JavascriptInterface
    public String topPage(int deep) {
        // Reads the global navigator singleton, not the injected one, and runs synchronously so
        // the URL can be returned to JavaScript. It returns null when no page is found at that
        // depth.
        final Page page = (Page) GANavigator.getInstance().getTopPage(deep);
        if (page != null) {
            return page.getPageUrl();
        }
        return null;
    }

    // 往页面的List加
    @JavascriptInterface
    public void pushState(String urlPath) {
        Log.d(TAG, "Js 调用Java pushState() urlPath : " + urlPath);
        // Duplicates are skipped, so pushing "/a" twice leaves a single "/a" entry.
        if (mPage != null && mPage.getUrls() != null && !mPage.getUrls().contains(urlPath)) {
            mPage.getUrls().add(urlPath);
        }
    }

    // 从页面的List删
    @JavascriptInterface
    public void popState() {
        Log.d(TAG, "Js 调用Java popState() popState  ");
        if (mPage != null && mPage.getUrls() != null) {
            // The size check keeps remove from being called with index -1 on an empty list.
            if (mPage.getUrls().size() > 0) {
                mPage.getUrls().remove(mPage.getUrls().size() - 1);
            }
        }
    }

    @JavascriptInterface
    public void replaceState(String newPath) {
        Log.d(TAG, "Js 调用Java pushState() urlPath : " + newPath);
        if (mPage != null && mPage.getUrls() != null) {
            // Replaces the last entry, so [a, b] becomes [a, c] for newPath c. On an empty list it
            // simply appends.
            if (mPage.getUrls().size() > 0) {
                mPage.getUrls().remove(mPage.getUrls().size() - 1);
            }
            mPage.getUrls().add(newPath);
        }
    }

    @JavascriptInterface
    public void forwardCallback(final String url, final String callback) {
        ThreadUtils.postOnUIThread(new Runnable() {
            @Override
            public void run() {
                navigator.forward(url, new PageCallback() {
                    @Override
                    public void callback(Map<String, String> params) {
                        // Null params send nothing back. Otherwise the map is sent as JSON in
                        // single quotes to the function that script named in callback.
                        if (params != null) {
                            String javaScript = "javascript:" + callback + "('" + new Gson().toJson(params) + "')";
                            webView.loadUrl(javaScript);
                        }
                    }
                });
            }
        });
    }
}
