/*
 * Hosts web content in a WebView inside a navigable page, with subclasses filling in the title and
 * the load and error hooks. Settings come from WebViewUtils, and request headers carry the app
 * version. The inner CommonWebClient chooses what happens to each navigation. URLs containing the
 * shop path go to the parent client. Login-style fragments call the page script's resetLogin.
 * Every other URL is passed to the page script's open function as an escaped string literal. Load,
 * error and SSL callbacks are logged and reported back to the page's abstract hooks.
 */
package com.priberix.dmallos.page.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.priberix.dmallos.page.BasePage;
import com.priberix.dmallos.util.AndroidUtil;
import com.priberix.garouter.navigator.GANavigator;
import com.tencent.smtt.export.external.interfaces.ClientCertRequest;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@SuppressLint("SetJavaScriptEnabled")
public abstract class BaseCommonWebViewPage extends BasePage {
    public static final String TAG = "BaseCommonWebViewPage";
    public String mUrl;

    public BaseCommonWebViewPage(Context context) {
        super(context);
    }

    /**
     * A null WebView is ignored; otherwise WebViewUtils applies the settings and is handed this
     * page along with the view.
     */
    public void initWebSettings(WebView mWebView) {
        if (mWebView == null) {
            return;
        }
        WebViewUtils.initWebSettings(mWebView, this);
    }

    /**
     * 返回HTTP请求header
     */
    public Map<String, String> getWebVewHeaders() {
        // A new map is built on each call, carrying the app version name under "Priberix".
        Map<String, String> header = new HashMap<String, String>();
        header.put("Priberix", AndroidUtil.getAppVersionName());
        return header;
    }

    /**
     * 返回前一个界面
     */
    @Override
    public void backward() {
        // Back navigation goes through the navigator rather than through the WebView's own
        // history.
        navigator.backward();
    }

    /**
     * 设置ActionBar标题
     */
    public abstract void setActionBarTitle(String title);

    /**
     * WebView:页面加载成功
     */
    public abstract void webViewOnPageFinished(WebView mWebView, String url);

    /**
     * WebView:页面开始加载
     */
    public abstract void webViewOnPageStarted(final WebView webView, String url);

    /**
     * WebView:页面加载失败
     */
    public abstract void webViewOnReceivedError();

    /**
     * WebView:重写URL不刷页面跳转实现
     */
    public abstract void webViewShouldOverrideUrlLoading();


    /**
     * 自定义webViewClient
     */
    protected class CommonWebClient extends BaseCommonWebViewClient {
        /**
         * This is an inner, non-static class, so its callbacks can call the enclosing page's
         * abstract hooks directly.
         */
        public CommonWebClient(Context context, GANavigator navigator) {
            super(context, navigator);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(TAG, "============>>> load url is " + url);
            /**
             *url不为空,且属于指定域名时交由父类处理
             */
            if (!TextUtils.isEmpty(url) && url.contains("partner.shop.example/shopos")) {
                return super.shouldOverrideUrlLoading(view, url);
            }
            //H5的登录处理
            if (!TextUtils.isEmpty(url) && isInterceptLoginUrl(url)) {
                Log.d(TAG, "调用resetLogin");
                // Returning true here and below means the WebView never loads the URL itself; the
                // page's own script handles it.
                view.loadUrl("javascript:PriberixOS.resetLogin()");
                return true;
            }
            Log.d(TAG, "调用open");
            // If url is null, both earlier checks are skipped and String.valueOf turns it into the
            // text "null", which is what gets passed to open.
            view.loadUrl("javascript:PriberixOS.open" + "(" + toJsStringLiteral(String.valueOf(url)) + ",{isNewWindow : true})");
            return true;
        }

        /**
         * 将字符串转换为JavaScript字符串字面量
         */
        private String toJsStringLiteral(String value) {
            StringBuilder sb = new StringBuilder(value.length() + 2);
            sb.append('\'');
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                    sb.append(c);
                } else {
                    sb.append(String.format(Locale.US, "\\u%04x", (int) c));
                }
            }
            sb.append('\'');
            return sb.toString();
        }

        /**
         * 拦截移动端架构跳转到登录的请求的URL
         */
        private boolean isInterceptLoginUrl(String url) {

            /**拦截规则为 ： #full/xxx/login:xxx*/
            String[] parts = url.split("#");
            int length = parts.length;
            for (int i = 0; i < length; i++) {
                String[] segments = parts[i].split("/");
                // Parts with fewer than three segments are skipped, so reading segments[2] cannot go
                // out of bounds.
                if (segments.length < 3) {
                    continue;
                }

                for (int j = 0; j < length; j++) {
                    int index = segments[2].indexOf(":");
                    // With no colon in the third segment, login stays null, so a fragment like
                    // "full/m/login" does not match.
                    String login = null;
                    if (index != -1) {
                        login = segments[2].substring(0, index);
                    }

                    if ("full".equals(segments[0]) && "login".equals(login)) {
                        return true;
                    }
                }

            }

            return false;
        }


        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            Log.e(TAG, "======>>  onPageStarted is " + url);
            super.onPageStarted(webView, url, favicon);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            Log.e(TAG, "======>>  onPageFinished is " + url);
            // The title is taken from the page once it has finished loading, and it is set before
            // the subclass hook runs.
            setActionBarTitle(webView.getTitle());
            webViewOnPageFinished(webView, url);
            // If images were held back during the load, they are turned on once the page has
            // finished.
            if (!webView.getSettings().getLoadsImagesAutomatically()) {
                webView.getSettings().setLoadsImagesAutomatically(true);
            }
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            // This overload calls the error hook for every failure, before super. The
            // request-based overload below filters failures through processError instead.
            webViewOnReceivedError();
            super.onReceivedError(webView, errorCode, description, failingUrl);
            Log.e(TAG, "onReceivedError>> errorCode is " + errorCode + " ;  failingUrl is " + failingUrl +
                    " ; description is " + description);
        }

        @TargetApi(23)
        @Override
        public void onReceivedError(WebView webView, WebResourceRequest resourceRequest, final WebResourceError error) {
            // In this overload, only main-frame failures reach the error hook. Failed images,
            // scripts and other sub-resources are only logged.
            super.onReceivedError(webView, resourceRequest, error);
            Log.e(TAG, "onReceivedError>> code " + String.valueOf(error.getErrorCode()) + ", msg :" + error.getDescription() + " ; webUrl is "
                    + resourceRequest.getUrl());
            processError(resourceRequest);
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // Every certificate error cancels the load. No page hook is called, so the only trace
            // is the log line.
            sslErrorHandler.cancel();
            Log.e(TAG, "onReceivedSslError >>  webUrl is " + webView.getUrl());
        }


        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            // HTTP error responses use the same main-frame filter as load failures.
            processError(request);
            Log.e(TAG, "onReceivedHttpError >> http code webUrl is " + view.getUrl());
        }

        @Override
        public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
            super.onReceivedClientCertRequest(view, request);
        }

        private void processError(WebResourceRequest resourceRequest) {
            // A request without a URL is ignored, which also protects the toString and equals
            // calls below.
            if (resourceRequest == null || resourceRequest.getUrl() == null || resourceRequest.getUrl().toString() == null) {
                return;
            }
            // Failures on about:blank, or of a page's image, script or other side resource, do not
            // bring up the error page.
            if (resourceRequest.isForMainFrame() && !resourceRequest.getUrl().toString().equals("about:blank")) {
                //错误页显示
                webViewOnReceivedError();
            }
        }
    }
}
