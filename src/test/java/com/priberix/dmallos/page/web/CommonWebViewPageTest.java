package com.priberix.dmallos.page.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priberix.dmallos.MainActivity;
import com.priberix.dmallos.R;
import com.priberix.dmallos.RecordingWebView;
import com.priberix.dmallos.TestHost;
import com.priberix.dmallos.business.event.TokenOutEvent;
import com.priberix.dmallos.view.WatermarkView;
import com.priberix.gacommon.base.ResourcePath;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.gastorage.GAStorage;
import com.tencent.smtt.sdk.CookieManager;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDisplay;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The web page's own behaviour. Robolectric's web view loads nothing, so each test does the
 * engine's part: it calls the clients the page set (X5's wrappers around the app's ones) and reads
 * what the page answers.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonWebViewPageTest {

    private MainActivity activity;
    private CommonWebViewPage page;
    private RecordingWebView shadow;
    private android.webkit.WebView web;

    /** Starts the app with local hosts as a resource update leaves them: one with a catalog, one without. */
    private void start() throws Exception {
        write(ResourcePath.getHostFilePath(RuntimeEnvironment.getApplication()),
                "{\"localHosts\":{\"local.shop.example\":\"shopcat\",\"h5.shop.example\":\"\"}}");
        activity = TestHost.startApp();
        show((CommonWebViewPage) GANavigator.getInstance().getTopPage());
    }

    private void show(CommonWebViewPage top) {
        page = top;
        shadow = TestHost.webShadow(page);
        web = TestHost.systemWebView(page);
    }

    private void open(String url) {
        GANavigator.getInstance().forward(url);
        idle();
        show((CommonWebViewPage) GANavigator.getInstance().getTopPage());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static void write(String path, String text) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private WebViewClient client() {
        return shadow.getWebViewClient();
    }

    /** The javascript: calls the page made since mark. */
    private List<String> scriptsSince(int mark) {
        List<String> scripts = new ArrayList<>();
        for (String url : shadow.loaded.subList(mark, shadow.loaded.size())) {
            if (url.startsWith("javascript:")) scripts.add(url.substring("javascript:".length()));
        }
        return scripts;
    }

    private static String body(WebResourceResponse response) throws Exception {
        try (InputStream in = response.getData()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static WebResourceRequest request(String url) {
        return request(url, true);
    }

    static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return url == null ? null : Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    static WebResourceError error() {
        return new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
    }

    // ---- 1. offline files

    @Test
    public void localHostsAreAnsweredFromTheSourceDirAndTheH5DirAndTheBridgeFromAssets() throws Exception {
        start();
        Context context = activity;
        String source = ResourcePath.getSourceDirPath(context);
        write(source + "/shopcat/page/index.html", "<p>shop</p>");
        write(ResourcePath.getH5DirPath(context) + "css/a.css", "a{}");
        write(ResourcePath.getH5DirPath(context) + "css/b.css", "b{}");

        WebResourceResponse bridge = client().shouldInterceptRequest(web, request("https://bridge.example/bridge/bridge_load?v=3"));
        assertEquals("text/plain", bridge.getMimeType());
        assertEquals(200, bridge.getStatusCode());
        assertEquals("*", bridge.getResponseHeaders().get("Access-Control-Allow-Origin"));
        assertEquals(new String(Files.readAllBytes(new File("src/main/assets/bridge1.js").toPath()), StandardCharsets.UTF_8), body(bridge));

        WebResourceResponse html = client().shouldInterceptRequest(web, "https://local.shop.example/page/index.html");
        assertEquals("text/html", html.getMimeType());
        assertEquals("<p>shop</p>", body(html));

        WebResourceResponse combo = client().shouldInterceptRequest(web, request("https://h5.shop.example/css/??a.css,b.css?t=1"));
        assertEquals("text/css", combo.getMimeType());
        assertEquals("a{}b{}", body(combo));

        assertNull(client().shouldInterceptRequest(web, "https://partner.shop.example/page/index.html"));
    }

    @Test
    public void pathsLeavingTheirBaseDirAndFilesFoundNowhereGoToTheNetwork() throws Exception {
        start();
        String source = ResourcePath.getSourceDirPath(activity);
        write(source + "/secret.txt", "secret");
        write(source + "/shopcat/a.js", "A");
        write(ResourcePath.getH5DirPath(activity) + "b.js", "B");

        assertEquals("A", body(client().shouldInterceptRequest(web, "https://local.shop.example/a.js")));
        assertNull(client().shouldInterceptRequest(web, "https://local.shop.example/%2e%2e/secret.txt"));
        assertNull(client().shouldInterceptRequest(web, request("https://h5.shop.example/%2e%2e/secret.txt")));
        // In no dir and not under assets/h5: the whole combo goes to the network.
        assertNull(client().shouldInterceptRequest(web, "https://h5.shop.example/??b.js,missing.js"));
        // A host with a catalog does not read the h5 dir.
        assertNull(client().shouldInterceptRequest(web, "https://local.shop.example/b.js"));
    }

    @Test
    public void withoutNetworkOnlyPagesOnLocalHostsLoad() throws Exception {
        start();
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open("https://local.shop.example/page/index.html");
        assertEquals("https://local.shop.example/page/index.html", shadow.lastPageUrl());
        assertEquals(View.GONE, page.findViewWithTag("mEmptyView").getVisibility());

        open("https://partner.shop.example/shopos/orders");
        assertNull(shadow.lastPageUrl());
        assertEquals(View.VISIBLE, page.findViewWithTag("mEmptyView").getVisibility());
        assertEquals(View.GONE, page.findViewWithTag("mWebView").getVisibility());
    }

    // ---- 2. links

    @Test
    public void linksOnTheShopStayLoginLinksResetAndOthersOpenInANewWindow() throws Exception {
        start();
        int mark = shadow.loaded.size();
        assertFalse(client().shouldOverrideUrlLoading(web, "https://partner.shop.example/shopos/list"));
        assertTrue(client().shouldOverrideUrlLoading(web, request("https://sso.example/#full/m/login:from=os")));
        assertTrue(client().shouldOverrideUrlLoading(web, "https://o.example/a b"));
        assertEquals(List.of("PriberixOS.resetLogin()",
                "PriberixOS.open('https\\u003a\\u002f\\u002fo\\u002eexample\\u002fa\\u0020b',{isNewWindow : true})"),
                scriptsSince(mark));

        CommonWebViewPage home = page;
        open("https://partner.shop.example/shopos/detail");
        assertEquals(2, GANavigator.getInstance().getPageStack().size());
        assertTrue(client().shouldOverrideUrlLoading(web, "jsbridge://partner.shop.example/shopos/back"));
        idle();
        assertEquals(home, GANavigator.getInstance().getTopPage());
    }

    @Test
    public void onlyAFullSegmentWhoseThirdPartIsLoginBeforeAColonResetsLogin() throws Exception {
        start();
        String[][] cases = {
                {"https://a.example/#full/x/login:", "reset"},
                {"https://a.example/#tab#full/x/login:y", "reset"},
                {"https://a.example/#full/login:y", "open"},
                {"https://a.example/#full/x/login", "open"},
                {"https://a.example/#full/x/logins:y", "open"},
                {"https://a.example/#half/x/login:y", "open"},
                {"https://a.example/full/x/login:y", "open"},
        };
        for (String[] c : cases) {
            int mark = shadow.loaded.size();
            assertTrue(client().shouldOverrideUrlLoading(web, c[0]));
            String script = scriptsSince(mark).get(0);
            assertEquals(c[0], c[1].equals("reset"), script.equals("PriberixOS.resetLogin()"));
        }
    }

    @Test
    public void paramsJoinAnHttpUrlsHashAfterAColonThenWithAnAmpersand() {
        Map<String, Object> params = Map.of("k", "v");
        assertEquals("https://h.example/#/list:k=v", WebViewUtils.getUrlWithParams("https://h.example/#/list", params));
        assertEquals("https://h.example/#/list:a=1&k=v", WebViewUtils.getUrlWithParams("https://h.example/#/list:a=1", params));
    }

    // ---- 3. errors and progress

    @Test
    public void progressShowsAndHidesTheBarAndTheFailureViewsRetryReloads() throws Exception {
        start();
        String url = "https://partner.shop.example/os";
        WebChromeClient chrome = shadow.getWebChromeClient();
        ProgressBar bar = page.findViewWithTag("mProgressBar");
        chrome.onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
        chrome.onProgressChanged(web, 100);
        assertEquals(View.GONE, bar.getVisibility());

        // From API 23 on, as the page's code says, a received error or HTTP error keeps the page.
        View empty = page.findViewWithTag("mEmptyView");
        client().onReceivedError(web, request(url), error());
        client().onReceivedHttpError(web, request(url + "/api"), new WebResourceResponse("text/html", "UTF-8", 502, "Bad Gateway", null, null));
        client().onPageFinished(web, url);
        assertEquals(View.GONE, empty.getVisibility());

        // The failure view (here: no network) shows its icon, texts and a retry button that reloads.
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        open(url + "/orders");
        empty = page.findViewWithTag("mEmptyView");
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, page.findViewWithTag("mWebView").getVisibility());
        assertEquals(R.drawable.icon_empty_network_error,
                shadowOf(((ImageView) empty.findViewById(R.id.iv_pic)).getDrawable()).getCreatedFromResId());
        assertEquals(activity.getString(R.string.network_error_retry), ((TextView) empty.findViewById(R.id.tv_content)).getText().toString());
        TextView retry = empty.findViewById(R.id.paper_button);
        assertEquals(activity.getString(R.string.net_work_try), retry.getText().toString());
        assertEquals(View.VISIBLE, retry.getVisibility());
        // an image of the page that fails leaves the page as it is
        client().onReceivedHttpError(web, request(url + "/logo.png", false), new WebResourceResponse("image/png", "UTF-8", 404, "Not Found", null, null));
        assertEquals(View.VISIBLE, empty.getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        int mark = shadow.loaded.size();
        retry.performClick();
        assertEquals(List.of(url + "/orders"), shadow.loaded.subList(mark, shadow.loaded.size()));
        client().onPageFinished(web, url + "/orders");
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.VISIBLE, page.findViewWithTag("mWebView").getVisibility());
    }

    @Test
    public void blankOrUrlLessErrorsAreIgnoredAndSslErrorsCancel() throws Exception {
        start();
        View empty = page.findViewWithTag("mEmptyView");
        client().onReceivedError(web, request("about:blank", false), error());
        client().onReceivedHttpError(web, request("about:blank"), new WebResourceResponse("text/html", "UTF-8", 404, "Not Found", null, null));
        client().onReceivedHttpError(web, request(null), new WebResourceResponse("text/html", "UTF-8", 404, "Not Found", null, null));
        assertEquals(View.GONE, empty.getVisibility());

        boolean[] cancelled = {false};
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        };
        client().onReceivedSslError(web, handler, new SslError(SslError.SSL_UNTRUSTED,
                new SslCertificate("partner.shop.example", "ca", (Date) null, null), "https://partner.shop.example/os"));
        assertTrue(cancelled[0]);
    }

    // ---- 4. cookies and headers

    @Test
    public void eachLoadCarriesTheLoginCookiesAndATokenOutOrLoginRefreshesThemOnTheNextReload() throws Exception {
        GAStorage.getInstance().set("user", "{\"token\":\"tk-1\",\"userInfo\":{\"userId\":3,\"venderId\":21}}");
        GAStorage.getInstance().set("com.priberix.sss.storeInfo", "{\"id\":88}");
        start();
        String cookies = CookieManager.getInstance().getCookie(".retail.example");
        for (String part : new String[]{"ticket=tk-1", "appVersion=1.0.0", "platform=Android", "venderId ?= ?21", "storeId ?= ?88"}) {
            assertTrue(cookies, cookies.matches(".*" + part + ".*"));
        }
        assertTrue(web.getSettings().getUserAgentString().endsWith("PriberixOS/1.0.0"));

        open("https://shop.retail.example/list");
        WebCookieUtil.setCookieTicketTokenCookie("tk-2");
        page.pageReload();
        assertTrue(CookieManager.getInstance().getCookie(".retail.example").contains("ticket=tk-1"));

        EventBus.getDefault().post(new TokenOutEvent("expired"));
        page.pageReload();
        assertTrue(CookieManager.getInstance().getCookie(".retail.example").contains("ticket=tk-2"));
        // The page has no anchor reload of its own: the page itself reloads.
        int mark = shadow.loaded.size();
        page.checkGalleonAnchorReload(false);
        idle();
        assertEquals("https://shop.retail.example/list", shadow.loaded.get(shadow.loaded.size() - 1));
        assertTrue(shadow.loaded.size() > mark);

        WebCookieUtil.setCookieTicketTokenCookie("tk-3");
        page.onUserLogin(null);
        page.pageReload();
        assertTrue(CookieManager.getInstance().getCookie(".retail.example").contains("ticket=tk-3"));
    }

    // ---- 5. watermark

    private static Bitmap drawn(View view) {
        return view.getBackground() == null ? null : ((BitmapDrawable) view.getBackground()).getBitmap();
    }

    private Bitmap expected(String text, float alpha, float size, String color) {
        WatermarkView view = new WatermarkView(activity);
        view.setWatermark(text, alpha, size, color);
        return drawn(view);
    }

    @Test
    public void isShowWatermarkDrawsTheUsersNameAndPhoneEndInTheUrlsStyle() throws Exception {
        GAStorage.getInstance().set("user", "{\"token\":\"t\",\"userInfo\":{\"userName\":\"Ann\",\"phoneNo\":\"13800005678\"}}");
        start();
        open("https://partner.shop.example/os/report?isShowWatermark=true&watermarkAlpha=0.5&watermarkFontOfSize=30&watermarkFontOfColor=%23ff0000");
        View mark = page.findViewWithTag("waterMarkView");
        assertEquals(View.VISIBLE, mark.getVisibility());
        assertTrue(drawn(mark).sameAs(expected("Ann 5678", 0.5f, 30f, "#ff0000")));
    }

    @Test
    public void watermarkFallsBackToTheAppNameAndDefaultsAndNeedsTheFlag() throws Exception {
        GAStorage.getInstance().remove("user");
        start();
        assertNull(drawn(page.findViewWithTag("waterMarkView")));
        open("https://partner.shop.example/os/a?isShowWatermark=true");
        assertTrue(drawn(page.findViewWithTag("waterMarkView")).sameAs(expected("Priberix MINI OS", 0.2f, 40f, null)));

        GAStorage.getInstance().set("user", "{\"token\":\"t\",\"userInfo\":{\"userName\":\"Bo\",\"phoneNo\":\"123\"}}");
        open("https://partner.shop.example/os/b?isShowWatermark=true");
        assertTrue(drawn(page.findViewWithTag("waterMarkView")).sameAs(expected("Bo 123", 0.2f, 40f, null)));
    }

    // ---- 6. keyboard

    @Test
    public void theKeyboardIsReportedOnceWhenItCoversMoreThanAThirdAndOnceWhenItGoes() throws Exception {
        start();
        View root = page.findViewById(R.id.rootLayout);
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        int full = root.getHeight();
        float density = activity.getResources().getDisplayMetrics().density;
        int mark = shadow.loaded.size();

        display.setHeight(full - full / 4);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        display.setHeight(full / 2);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        display.setHeight(full);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        root.getViewTreeObserver().dispatchOnGlobalLayout();

        int dp = (int) ((full - full / 2) / density + 0.5f);
        assertEquals(List.of("appKeyboardShow(true," + dp + "," + density + ")", "appKeyboardShow(false,0," + density + ")"),
                scriptsSince(mark));
    }

    // ---- 7. uploads and downloads

    static WebChromeClient.FileChooserParams chooser() {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        };
    }

    @Test
    public void theFileChooserIsAnsweredOnceAndDownloadsOpenOutsideTheApp() throws Exception {
        start();
        WebChromeClient chrome = shadow.getWebChromeClient();
        List<String> answers = new ArrayList<>();
        ValueCallback<Uri[]> first = v -> answers.add("first");
        ValueCallback<Uri[]> second = v -> answers.add("second");
        assertTrue(chrome.onShowFileChooser(web, first, chooser()));
        // A second chooser answers the pending one first.
        assertTrue(chrome.onShowFileChooser(web, second, chooser()));
        assertEquals(List.of("first"), answers);

        shadowOf(activity).getNextStartedActivityForResult();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CommonWebViewPage.REQUEST_SELECT_FILE, started.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
        Intent picked = new Intent().setData(Uri.parse("content://media/7"));
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, picked);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, picked);
        assertEquals(List.of("first", "second"), answers);

        // No app can pick a file: the page says so and nothing answers later.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertFalse(chrome.onShowFileChooser(web, v -> answers.add("third"), chooser()));
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, picked);
        assertEquals(List.of("first", "second"), answers);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        shadow.getDownloadListener().onDownloadStart("https://files.example/a.pdf", "ua", "", "application/pdf", 10);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://files.example/a.pdf", view.getDataString());
    }

    // ---- 8. cache mode

    @Test
    public void appCacheModeDefaultOrAWhiteListedHostLoadsWithTheDefaultCacheMode() throws Exception {
        start();
        assertEquals(WebSettings.LOAD_NO_CACHE, web.getSettings().getCacheMode());
        open("https://partner.shop.example/os/list?appCacheMode=default");
        assertEquals(WebSettings.LOAD_DEFAULT, web.getSettings().getCacheMode());

        WebViewUtils.updateWebviewCacheWhiteList("cache.shop.example;;partner.shop.example/static");
        open("http://cache.shop.example/a");
        assertEquals(WebSettings.LOAD_DEFAULT, web.getSettings().getCacheMode());
        open("https://partner.shop.example/static/b");
        assertEquals(WebSettings.LOAD_DEFAULT, web.getSettings().getCacheMode());
        open("https://partner.shop.example/os/c?cache.shop.example");
        assertEquals(WebSettings.LOAD_NO_CACHE, web.getSettings().getCacheMode());
    }

    // ---- 9. Bluetooth state

    private List<String> broadcast(Intent intent) {
        int mark = shadow.loaded.size();
        activity.sendBroadcast(intent);
        idle();
        return scriptsSince(mark);
    }

    private static String state(int code, String text) {
        return "PriberixOS.miniOSBluetoothConnectState({\"connectState\":\"" + text + "\",\"code\":" + code + "} );";
    }

    @Test
    public void bluetoothAdapterAndBondChangesReachThePage() throws Exception {
        start();
        assertEquals(List.of(state(4, "本机蓝牙已打开")),
                broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON)));
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        assertEquals(List.of(state(0, "蓝牙已连接到设备:00:11:22:33:44:55")),
                broadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                        .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED).putExtra(BluetoothDevice.EXTRA_DEVICE, printer)));
    }

    @Test
    public void turningStatesPostNothingAndAnyOtherBondStateIsNotConnected() throws Exception {
        start();
        assertEquals(List.of(), broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_OFF)));
        assertEquals(List.of(state(3, "本机蓝牙处于关闭状态")),
                broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF)));
        assertEquals(List.of(state(1, "蓝牙正在连接:")),
                broadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDING)));
        assertEquals(List.of(state(2, "蓝牙未连接设备失败，请确认打印机已处于开机状态")),
                broadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)));
    }
}
