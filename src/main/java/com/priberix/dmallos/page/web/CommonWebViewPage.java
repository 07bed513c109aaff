/*
 * Hosts a web page as a navigator page and connects it to native code in both directions.
 * onPageWillForwardToMe attaches the chrome client, the web client and the "GalleonAnchor"
 * JavaScript interface, then works out the URL and loads it; the lifecycle callbacks pause and
 * resume the WebView. Back and reload are two-step handshakes: back() and pageReload() inject a
 * script that checks whether the page defines galleon.anchor handlers. The page answers through
 * checkGalleonAnchorBack or checkGalleonAnchorReload, which move to the UI thread and either call
 * the page's handler or fall back to WebView history, navigator calls or a full reload. Login,
 * logout and token-expiry events only set needReload, and file chooser callbacks wait in fields
 * until onActivityResult answers them.
 */
package com.priberix.dmallos.page.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.priberix.dmallos.R;
import com.priberix.dmallos.business.event.BluetoothConnectStateEvent;
import com.priberix.dmallos.business.event.TokenOutEvent;
import com.priberix.dmallos.business.user.UserListener;
import com.priberix.dmallos.model.UserInfo;
import com.priberix.dmallos.util.AndroidUtil;
import com.priberix.dmallos.util.EmptyStatus;
import com.priberix.dmallos.view.EmptyView;
import com.priberix.dmallos.view.WatermarkView;
import com.priberix.gabridge.web.WebViewClientImp;
import com.priberix.gacommon.base.ThreadUtils;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.gastorage.GAStorage;
import com.priberix.gawatchtower.event.GAWatchTowerBaseEvent;
import com.google.gson.Gson;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.bugly.crashreport.crash.h5.H5JavaScriptInterface;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import de.greenrobot.event.EventBus;

/**
 * Registered with EventBus from onPageInit until onPageDestroy; during that time EventBus calls
 * the two onEventMainThread methods on the main thread.
 */
@SuppressLint("SetJavaScriptEnabled")
public class CommonWebViewPage extends BaseCommonWebViewPage implements UserListener {

    /**
     * Request code for the multi-file chooser started by onShowFileChooser; onActivityResult
     * matches it only on Lollipop and later.
     */
    public static final int REQUEST_SELECT_FILE = 100;
    /**
     * Request code for the single-Uri openFileChooser variants; onActivityResult checks it only
     * below Lollipop.
     */
    private static final int FILECHOOSER_RESULTCODE = 2;
    /**
     * Pending multi-file callback, set by onShowFileChooser and set back to null once a value has
     * been delivered, so each callback is answered once.
     */
    public ValueCallback<Uri[]> uploadMessage;
    private WebView mWebView;
    private EmptyView mEmptyView;
    private FrameLayout webviewContainer;
    private View waterMarkView;
    private boolean isShowWatermark;
    /**
     * Pending single-file callback, stored by every openFileChooser variant.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ProgressBar mProgressBar;
    /**
     * Set by webViewOnReceivedError below M and read in webViewOnPageFinished, so the error view
     * stays after the finished event that follows a failed load; the retry button clears it.
     */
    private boolean mLoadPagerError = false;
    /**
     * When true, the fallback back path lets page script handle back through appBackClick instead
     * of using history or the navigator.
     */
    public boolean _isSecondPage = false;
    /**
     * Last keyboard state sent to the page, so appKeyboardShow is only called when the state
     * changes.
     */
    private boolean isKeyboardShown = false;//键盘是否展示

    /** 水印 */
    private String watermarkText;
    /**
     * Alpha and font size are stored as strings and parsed with Float.parseFloat in setWaterMark,
     * after empty values are given the defaults 0.2 and 40.
     */
    private String watermarkAlpha;
    private String watermarkFontOfSize;
    private String watermarkFontOfColor;
    /**
     * Set by login, logout and TokenOutEvent; it makes pageReload refresh the cookie and allows a
     * full reload in checkGalleonAnchorReload when the page has no reload handler.
     */
    private boolean needReload = false;//是否需要刷新页面

    public CommonWebViewPage(Context context) {
        super(context);
    }


    @Override
    public void onPageInit() {
        super.onPageInit();
        // Paired with unregister in onPageDestroy; without it the onEventMainThread handlers
        // receive nothing.
        EventBus.getDefault().register(this);

        KeyboardRelativeLayout mRootLayout = (KeyboardRelativeLayout) findViewById(R.id.rootLayout);
        mRootLayout.setSoftKeyboardListener(new KeyboardRelativeLayout.OnSoftKeyboardListener() {
            @Override
            public void onSoftKeyboardChange() {
                int screenHeight = AndroidUtil.getScreenHeight(getContext());
                // The keyboard counts as shown once the covered part of the root layout is more
                // than a third of the screen height: on a 1920px screen the threshold is 640, so a
                // 700px gap reports true and a 300px gap reports false.
                int threshold = screenHeight / 3;
                int keybordHeight = getKeyboardHeight(mRootLayout);
                boolean isShow = keybordHeight > threshold;
                float density = AndroidUtil.getDisplayMetrics(getContext()).density;
                Log.d(TAG, "keybordHeight=" + keybordHeight + ",threshold=" + threshold);
                if (isShow != isKeyboardShown) {
                    // The page gets the height converted with px2dip together with the display
                    // density, so it can work with either unit.
                    mWebView.loadUrl("javascript:appKeyboardShow(" + isShow + ","
                            + AndroidUtil.px2dip(getContext(), keybordHeight) + ","
                            + density
                            + ")");
                    Log.d(TAG, "keyboard show -->" + isShow + ", height=" + AndroidUtil.px2dip(getContext(), keybordHeight) + ",density=" + density);
                }
                isKeyboardShown = isShow;
            }
        });

        setWaterMark();
    }

    /**
     * 设置水印
     */
    private void setWaterMark() {
        // Does nothing unless waterMarkView is a WatermarkView and isShowWatermark is set; values
        // that were already filled in are kept.
        if (waterMarkView instanceof WatermarkView && isShowWatermark) {
            // If no text was given, the stored user's name plus the last four digits of the phone
            // number are used; for example, a number ending in 1234 gives "name 1234". A number
            // with four or fewer digits is used whole.
            if (TextUtils.isEmpty(watermarkText)) {
                UserInfo userInfo = GAStorage.getInstance().get("user", UserInfo.class);
                if (userInfo != null && userInfo.userInfo != null) {
                    watermarkText = userInfo.userInfo.userName;
                    String phoneNo;
                    if (userInfo.userInfo.phoneNo.length() > 4) {
                        phoneNo = userInfo.userInfo.phoneNo.substring(userInfo.userInfo.phoneNo.length() - 4);
                    } else {
                        phoneNo = userInfo.userInfo.phoneNo;
                    }
                    watermarkText = watermarkText + " " + phoneNo;
                } else {
                    // No stored user, so a fixed label is used instead.
                    watermarkText = "Priberix MINI OS";
                }
            }
            if (TextUtils.isEmpty(watermarkAlpha)) {
                watermarkAlpha = "0.2";
            }
            if (TextUtils.isEmpty(watermarkFontOfSize)) {
                watermarkFontOfSize = "40";
            }
            ((WatermarkView) waterMarkView).setWatermark(watermarkText, Float.parseFloat(watermarkAlpha), Float.parseFloat(watermarkFontOfSize), watermarkFontOfColor);
        }
    }

    /**
     * 获取键盘当前的高度
     *
     * @param view
     * @return
     */
    private int getKeyboardHeight(View view) {
        // Keyboard height is the root view's bottom in window coordinates minus the bottom of the
        // visible display frame; a bottom of 1800 and a visible bottom of 1100 give 700. The
        // result is 0 or negative when nothing covers the view.
        int[] pos = new int[2];
        view.getLocationInWindow(pos);
        int rootViewBottom = pos[1] + view.getHeight();

        Rect rect = new Rect();
        view.getWindowVisibleDisplayFrame(rect);
        int visibleBottom = rect.bottom;
        return rootViewBottom - visibleBottom;
    }

    @Override
    public void onPageDidLoad() {
        super.onPageDidLoad();
        // Gives Bugly a wrapper around mWebView so its JavaScript monitor can load scripts and add
        // its interface; setJavaScriptEnabled does nothing here, so the monitor cannot change the
        // JavaScript setting.
        CrashReport.setJavascriptMonitor(new CrashReport.WebViewInterface() {
            @Override
            public void setJavaScriptEnabled(boolean b) {

            }

            @Override
            public void loadUrl(String url) {
                mWebView.loadUrl(url);
            }

            @Override
            public void addJavascriptInterface(H5JavaScriptInterface h5JavaScriptInterface, String s) {
                mWebView.addJavascriptInterface(h5JavaScriptInterface, s);
            }

            @Override
            public String getUrl() {
                return mWebView.getUrl();
            }

            @Override
            public CharSequence getContentDescription() {
                return mWebView.getContentDescription();
            }
        }, true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The WebView is paused both when the host pauses and when the page is hidden, and resumed
        // in both matching callbacks.
        mWebView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    @Override
    public void onPageWillBeHidden() {
        super.onPageWillBeHidden();
        mWebView.onPause();

    }

    @Override
    public void onPageWillBeShown() {
        super.onPageWillBeShown();
        mWebView.onResume();
    }

    @Override
    public void onPageWillForwardToMe() {
        super.onPageWillForwardToMe();
        // Settings are applied before the clients and the interface are attached and before any
        // URL is loaded.
        initWebSettings(mWebView);

        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.d("js console-->", " [" + consoleMessage.lineNumber() + "] " + consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; any lower value shows it again, so a new navigation
                // brings the bar back.
                if (newProgress == 100) {
                    mProgressBar.setProgress(newProgress);
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    if (mProgressBar.getVisibility() != View.VISIBLE) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                    mProgressBar.setProgress(newProgress);
                }

                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Passes the title to setActionBarTitle, which this class overrides with an empty
                // body.
                setActionBarTitle(title);
            }

            // Every openFileChooser variant stores the single-Uri callback and opens an image-only
            // picker; the result comes back through onActivityResult with FILECHOOSER_RESULTCODE.
            protected void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                ((Activity)getContext()).startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
            }

            @TargetApi(21)
            @Override
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Callback
                if (uploadMessage != null) {
                    // An earlier callback that is still waiting is answered with null before it is
                    // replaced, so it is not left pending.
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
                uploadMessage = filePathCallback;

                // Prepare intent for file picker
                Intent intent = fileChooserParams.createIntent();
                try {
                    ((Activity)getContext()).startActivityForResult(intent, REQUEST_SELECT_FILE);
                } catch (ActivityNotFoundException ex) {
                    // No app can handle the intent, so the callback is dropped and false tells
                    // WebView that no chooser was shown.
                    uploadMessage = null;
                    return false;
                }
                return true;
            }


            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                ((Activity)getContext()).startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
            }

            protected void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                ((Activity)getContext()).startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);

            }
        };

        mWebView.setWebChromeClient(webChromeClient);
        mWebView.setWebViewClient(new CommonWebClient(getContext(), navigator));
        // Makes this object's @JavascriptInterface methods available to page script as
        // GalleonAnchor, which the back and reload handshake scripts call.
        mWebView.addJavascriptInterface(this, "GalleonAnchor");
        mEmptyView.setRefreshButtonClickLinstener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry clears the error flag first, so the next finished event shows the WebView.
                mLoadPagerError = false;
                reloadWebView(false);
            }
        });

        // initWebData must run first because it sets mUrl and the cache mode that loadWebUrl then
        // uses.
        initWebData();
        loadWebUrl();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results are routed by API level, not by which callback is waiting: on Lollipop and later
        // only REQUEST_SELECT_FILE is handled, and below that only FILECHOOSER_RESULTCODE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode == REQUEST_SELECT_FILE) {
                if (uploadMessage == null)
                    return;
                // parseResult gives null when the user cancels, and that still answers the
                // callback.
                uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                uploadMessage = null;
            }
        } else {
            if (requestCode == FILECHOOSER_RESULTCODE) {
                if (mUploadMessage == null)
                    return;
                // A cancel or a missing intent gives null, which is still delivered so the page's
                // input is released.
                Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }
        }
    }


    @Override
    public void onPageDidShown() {
        super.onPageDidShown();
    }

    @Override
    public void onPageDestroy() {
        super.onPageDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initWebData() {
        String webUrl = getPageUrl();
        // Only a value starting with "http" replaces mUrl; otherwise mUrl keeps its earlier value.
        if (webUrl != null && webUrl.startsWith("http")) {
            mUrl = webUrl;
        }

        Log.i(TAG, "url:" + mUrl);
        // The cache mode is chosen per URL, before any load.
        WebViewUtils.setWebViewCacheMode(mWebView, mUrl);
    }

    @Override
    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    /**
     * 通过url加载webView内容
     */
    private void loadWebUrl() {
        // When there is no network and the URL is not intercepted to local content, the error view
        // is shown and nothing is loaded.
        if (!AndroidUtil.isNetworkAvailable(getContext()) && !WebViewClientImp.needInterceptToLocal(mUrl)
        ) {
            setActionBarTitle("");
            setEmptyViewState(EmptyStatus.LOAD_FAILED);
            return;
        }

        if (!TextUtils.isEmpty(mUrl)) {
            // The cookie is written before loadUrl so that the first request carries it.
            String cookieValue = WebCookieUtil.getCookieValue(this);
            WebCookieUtil.addCookie(this, ".retail.example", cookieValue);
        }

        Log.d(TAG, "load url=" + mUrl);
        mWebView.loadUrl(mUrl);
    }

    @Override
    public boolean onEnableBackPressed() {
        // Returns true only when this is the last page on the stack and the WebView has no
        // history, letting the caller exit; otherwise the back handshake starts and false is
        // returned.
        if ((GANavigator.getInstance().getPageStack().size() == 1) && !mWebView.canGoBack()) {
            // 此时返回则需要退出应用软件
            return true;
        } else {
            back();
        }
        return false;
    }

    private void backProcessForOldVersion() {
        // Second pages leave back handling to page script.
        if (_isSecondPage) {
            mWebView.loadUrl("javascript:appBackClick()");
            return;
        }
        // WebView history goes first, and the navigator pops the page only when there is no
        // history.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            GANavigator.getInstance().backward();
        }
    }


    @JavascriptInterface
    public void checkGalleonAnchorBack(final boolean flag) {
        Log.d(TAG, "js check back 返回：" + flag);
        // JavaScript interface calls do not arrive on the UI thread, so the WebView work is posted
        // to it.
        ThreadUtils.postOnUIThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "run checkGalleonAnchorBack：" + flag);
                if (flag) {
                    // setTimeout with 0 runs the page's back handler after the current script has
                    // finished.
                    String call = "javascript:setTimeout(function(){ galleon.anchor.back && galleon.anchor.back()},0);";
                    mWebView.loadUrl(call);
                } else {
                    backProcessForOldVersion();
                }
            }
        });
    }

    @Override
    public void anchorBack() {
        super.anchorBack();
        ThreadUtils.postOnUIThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "run anchorBack");
                // Same history-then-navigator fallback as the old path, but through this page's
                // navigator field.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    navigator.backward();
                }
            }
        });
    }

    public void back() {
        Log.d(TAG, "js check back");
        // Asks the page whether galleon.anchor.back exists; the answer comes back through
        // checkGalleonAnchorBack.
        mWebView.loadUrl("javascript:(function(){ if (window.galleon && window.galleon.anchor && window.galleon.anchor.back){ console.log('anchor back true');GalleonAnchor.checkGalleonAnchorBack(true);} else { console.log('anchor back false'); GalleonAnchor.checkGalleonAnchorBack(false); }})();");
    }

    @Override
    public void webViewShouldOverrideUrlLoading() {
    }

    @Override
    public void webViewOnPageStarted(WebView view, String url) {
    }

    @Override
    public void webViewOnPageFinished(WebView view, String url) {


        // A load that failed earlier still ends with a finished event, so the flag decides which
        // view is kept.
        if (mLoadPagerError) {
            setEmptyViewState(EmptyStatus.LOAD_FAILED);
        } else {
            setEmptyViewState(EmptyStatus.LOAD_SUCCESS);
        }
    }

    @Override
    public void webViewOnReceivedError() {
        // On M and later the error is treated as success: the flag is cleared and the WebView
        // stays visible. Earlier versions clear the title and show the error view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mLoadPagerError = false;
            setEmptyViewState(EmptyStatus.LOAD_SUCCESS);
        } else {
            mLoadPagerError = true;
            setActionBarTitle("");
            setEmptyViewState(EmptyStatus.LOAD_FAILED);
        }
    }

    @Override
    public void setActionBarTitle(String title) {
    }

    /**
     * Accepts any page type that starts with "http", which includes "https"; a null argument
     * throws.
     */
    public static boolean accept(String pagertype) {
        if (pagertype.startsWith("http")) {
            return true;
        }
        return false;
    }

    @Override
    public void onUserLoginInProgress() {

    }

    @Override
    public void onUserLogin(Object userInfo) {
        // Only marks that a reload is needed; the reload runs on the next pageReload.
        needReload = true;

    }

    @Override
    public void onUserLogout() {
        needReload = true;

    }

    /**
     * Reloads through loadWebUrl, so the offline check and the cookie write run again; passing
     * true loads a second time.
     */
    private void reloadWebView(boolean isLoginStateChanged) {
        loadWebUrl();
        if (isLoginStateChanged) {
            loadWebUrl();
        }

    }

    @Override
    public void onUserLoginFailed(int errorCode, String errorMsg) {

    }

    /**
     * 监听token过期
     *
     * @param event
     */
    public void onEventMainThread(GAWatchTowerBaseEvent event) {
        Log.i(TAG, "onEventMainThread, event=" + event.toString());
        // Token expiry is handled like a login change: the page reloads on the next pageReload.
        if (event instanceof TokenOutEvent) {
            needReload = true;
        }
    }

    /**
     * 监听蓝牙状态改变消息
     */
    public void onEventMainThread(BluetoothConnectStateEvent event) {
        // The event is serialized with Gson and passed as a JSON object literal to the page's
        // PriberixOS.miniOSBluetoothConnectState.
        Gson gson = new Gson();
        String json = gson.toJson(event);
        Log.i(TAG, "onEventMainThread, event = " + json);
        mWebView.loadUrl("javascript:PriberixOS.miniOSBluetoothConnectState(" + json + " );");
    }

    @Override
    public void pageReload() {
        super.pageReload();
        // The cookie for mUrl is refreshed only while a reload is pending.
        if (needReload && !TextUtils.isEmpty(mUrl)) {
            String cookieValue = WebCookieUtil.getCookieValue(this);
            WebCookieUtil.addCookie(this, mUrl, cookieValue);
        }
        // Asks the page whether galleon.anchor.reload exists; the answer comes back through
        // checkGalleonAnchorReload.
        mWebView.loadUrl("javascript:(function(){ if (window.galleon && window.galleon.anchor && window.galleon.anchor.reload) { console.log('anchor reload true');GalleonAnchor.checkGalleonAnchorReload(true);} else {console.log('anchor reload false'); GalleonAnchor.checkGalleonAnchorReload(false); }})();");
    }

    @JavascriptInterface
    public void checkGalleonAnchorReload(final boolean flag) {
        Log.d(TAG, "js check reload 返回：" + flag);
        ThreadUtils.postOnUIThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "run js check reload 返回：" + flag);
                if (flag) {
                    // Before the page's reload handler runs, the current and previous page URLs
                    // and positions are written into galleon.Navigator, so the handler can read
                    // them.
                    String currentUrl = pageUrl;
                    String prevUrl = prePageUrl;
                    int currentPos = pagePos;
                    int prevPos = prepos;
                    mWebView.loadUrl("javascript:galleon.Navigator.currentUrl='" + currentUrl
                            + "';galleon.Navigator.prevUrl='" + prevUrl + "'"
                            + ";galleon.Navigator.currentPos=" + currentPos
                            + ";galleon.Navigator.prevPos=" + prevPos
                            + ";setTimeout(function(){ galleon.anchor.reload && galleon.anchor.reload()},0);");
                } else {
                    // There is no page handler, so a full reload happens only if needReload was
                    // set, and the flag is then cleared.
                    if (needReload) {
                        reloadWebView(true);
                        needReload = false;
                    }
                }
            }
        });
    }

    /**
     * 设置界面状态
     *
     * @param status 状态类型
     */
    private void setEmptyViewState(EmptyStatus status) {
        // The empty view is made visible first, and LOAD_SUCCESS hides it again.
        mEmptyView.setVisibility(View.VISIBLE);
        switch (status) {
            case LOADING:
                // Loading hides the WebView and shows the empty view's spinner.
                mWebView.setVisibility(View.GONE);
                mEmptyView.showProgress();
                break;
            case LOAD_SUCCESS:
                mWebView.setVisibility(View.VISIBLE);
                mEmptyView.setVisibility(View.GONE);
                break;
            case LOAD_FAILED:
                // Failure hides the WebView and shows the network-error image, message and retry
                // button, which onPageWillForwardToMe connects to reloadWebView.
                mWebView.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);
                Log.e(TAG, "webview visible is " + (mWebView.getVisibility() == View.VISIBLE ? 1 : 0));
                mEmptyView.hideProgress();
                mEmptyView.setImage(R.drawable.icon_empty_network_error);
                mEmptyView.getSubContentView().setVisibility(View.GONE);
                mEmptyView.setContent(getResources().getString(R.string.network_error_retry));
                mEmptyView.setButtonVisible(View.VISIBLE);
                mEmptyView.setPbText(getResources().getString(R.string.net_work_try));
                break;
        }
    }
}
