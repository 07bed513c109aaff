/*
 * Shows a web page for a navigator Page in the SDK WebView. When the page is about to appear,
 * initWebSettings registers a GalleonJS bridge as "AndroidMessageProxy", installs WebViewClientImp
 * and configures settings; then the unescaped pageUrl is loaded. The bridge reads and writes this
 * page's context params through a callback. Back navigation tries WebView history before the
 * navigator. pageReload pushes navigator state into the page's JavaScript and reloads it. mWebView
 * must be set before onPageWillForwardToMe, since while it is null setup and loading are skipped.
 */
package com.priberix.gabridge.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.priberix.gabridge.page.Page;
import com.priberix.gacommon.base.UrlEncoder;
import com.priberix.gacommon.log.GALog;
import com.priberix.gastorage.GAStorage;
import com.priberix.gastorage.GAStorageCallback;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.util.Map;

public class PriberixWebpage extends Page {

    private static GALog logger = new GALog(PriberixWebpage.class);

    protected WebView mWebView;
    /**
     * Static and filled lazily with the GAStorage singleton by the first loadView.
     */
    public static GAStorageCallback mStorageCallback;

    public PriberixWebpage(Context context) {
        super(context);
    }

    @Override
    public void loadView() {
        super.loadView();

        if (mStorageCallback == null)
            mStorageCallback = GAStorage.getInstance();


        // Records pageUrl in the inherited urls list at most once.
        if (pageUrl != null && !urls.contains(pageUrl)) {
            urls.add(pageUrl);
        }

    }

    @Override
    public void onPageWillForwardToMe() {
        super.onPageWillForwardToMe();

        // Bridge and client are installed before loadUrl so the first page load already has them.
        initWebSettings(mWebView);

        // pageUrl is unescaped before it is logged and loaded.
        pageUrl = UrlEncoder.unescape(pageUrl);

        logger.debug(" pageurl = " + pageUrl + ",contextParams = " + pageContextsParams);

        if (pageUrl != null && mWebView != null) {
            mWebView.loadUrl(pageUrl);
        }
    }

    @Override
    public void onPageDestroy() {
        super.onPageDestroy();
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    public void initWebSettings(WebView mWebView) {

        if (mWebView == null)
            return;

        // A new bridge is built on each call; its callback routes JS context reads and writes to
        // this page's pageContextsParams.
        GalleonJS galleonJS = new GalleonJS(getContext(),
                navigator,
                mWebView,
                pageContextsParams,
                new GalleonJS.WebviewContextParamsCallback() {
                    @Override
                    public void contextParams(Map<String, Object> contextParams) {
                        logger.debug("GalleonJS \u8fd4\u56de contextParams = " + contextParams);
                        setPageContextsParams(contextParams);
                    }

                    @Override
                    public Map<String, Object> getContextParams() {
                        return getPageContextsParams();
                    }
                });
        // JavaScript reaches the bridge as AndroidMessageProxy.handleIntercept(url, message).
        mWebView.addJavascriptInterface(galleonJS, "AndroidMessageProxy");
        mWebView.setWebViewClient(new WebViewClientImp(getContext(), navigator));
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        String userAgent = webSettings.getUserAgentString();
        // The existing user agent gets " ExampleApp/<versionName>" appended.
        userAgent = userAgent + " ExampleApp/" + getAppVersionName(getContext());
        mWebView.getSettings().setUserAgentString(userAgent);

        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // Every load goes to the network instead of the HTTP cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAllowContentAccess(true);
        // allow file access
        webSettings.setAllowFileAccess(true);
        webSettings.setDatabaseEnabled(true);

        webSettings.setPluginState(WebSettings.PluginState.ON);
        // hide the horizontal scrollbar
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setHorizontalScrollbarOverlay(true);
        webSettings.setBlockNetworkImage(false);
        // keep JavaScript in file URLs from reading other file URLs
        webSettings.setAllowFileAccessFromFileURLs(false);
    }

    @Override
    public void anchorBack() {
        super.anchorBack();
        // Posted to the WebView's thread, where WebView methods must run. History is stepped back
        // first, and only when there is none does the navigator leave the page.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else
                    navigator.backward();
            }
        });
    }

    @Override
    public void pageReload() {
        super.pageReload();
        String currentUrl = pageUrl;//galleon.Navigator.currentUrl
        int currentPos = pagePos;//galleon.Navigator.currentPos
        String preUrl = prePageUrl;//galleon.Navigator.prevUrl
        int prepos = this.prepos;//galleon.Navigator.prevPos

        // Escapes the URLs and sets galleon.Navigator state. setTimeout 0 defers the reload until
        // that script has finished, and the page's own galleon.anchor.reload is preferred over
        // window.location.reload. A null URL becomes the JS string 'null'.
        String js = "javascript:galleon.Navigator.currentUrl='" + escapeJsString(currentUrl)
                + "';galleon.Navigator.prevUrl='" + escapeJsString(preUrl) + "'"
                + ";galleon.Navigator.currentPos=" + currentPos
                + ";galleon.Navigator.prevPos=" + prepos
                + ";setTimeout(function(){galleon.anchor.reload" +
                " ? galleon.anchor.reload()" +
                " : window.location.reload();},0);";

        mWebView.loadUrl(js);
    }

    /**
     * Escapes a value for use inside a single-quoted JavaScript string.
     */
    private static String escapeJsString(String value) {
        if (value == null)
            return null;
        // Backslashes are doubled before quotes are escaped, so "it's" becomes "it\'s". In the
        // reverse order the backslash added for the quote would be doubled too, giving \\' and
        // ending the string early.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Returns the app's version name, or an empty string if the package is not found.
     */
    public static String getAppVersionName(Context context) {
        String verName = "";
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packInfo = pm.getPackageInfo(context
                    .getPackageName(), 0);
            verName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName;
    }

}
