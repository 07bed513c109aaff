/*
 * Checks a web page opened under the gaweb scheme: it loads into a recording WebView shadow with
 * the AndroidMessageProxy bridge attached. The proxy's storage calls reach GAStorage, and the
 * client serves the bridge script for bridge_load. Navigating back to the page injects navigator
 * state plus a reload. The anchor back handler uses the web view's history before popping the
 * page.
 */
package com.priberix.dmallos;

import static com.priberix.dmallos.PageScript.BRIDGE;
import static com.priberix.dmallos.PageScript.HOME;
import static com.priberix.dmallos.PageScript.last;
import static com.priberix.dmallos.PageScript.navigator;
import static com.priberix.dmallos.PageScript.onBridgeThread;
import static com.priberix.dmallos.PageScript.stack;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.priberix.gabridge.web.GalleonJS;
import com.priberix.gabridge.web.PriberixWebpage;
import com.priberix.gastorage.GAStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PriberixWebpageTest {
    /**
     * The gaweb scheme only routes to PriberixWebpage after registAppProtocol, so this URL must be
     * forwarded after that call.
     */
    static final String LIB = "gaweb://partner.shop.example/lib";
    static final String TWO = "https://partner.shop.example/two";

    @Test
    public void routedUrlsLoadWithTheBridgeAndAnchorBackAndReloadAct() throws Exception {
        PageScript.startApp();
        navigator().registAppProtocol("gaweb", PriberixWebpage.class);
        navigator().forward(LIB + "?@animate=null");
        PriberixWebpage lib = (PriberixWebpage) navigator().getTopPage();
        // The platform WebView sits behind the SDK wrapper in the private mWebView field, so it is
        // read by reflection.
        WebView view = (WebView) ((com.tencent.smtt.sdk.WebView) ReflectionHelpers.getField(lib, "mWebView")).getView();
        RecordingWebView web = (RecordingWebView) shadowOf(view);
        // The framework parameter @animate=null is stripped before the URL is loaded.
        assertEquals(LIB, web.lastPageUrl());
        assertFalse(view.getSettings().getAllowFileAccessFromFileURLs());
        GalleonJS proxy = (GalleonJS) web.getJavascriptInterface("AndroidMessageProxy");
        // Storage calls take query-string form, and the bridge is driven on its own thread as it
        // is in the app.
        onBridgeThread(() -> proxy.handleIntercept(BRIDGE + "storage", "method=set&keyName=lib.key&valueData=42"));
        assertEquals("42", GAStorage.getInstance().get("lib.key"));
        WebResourceResponse script = web.getWebViewClient().shouldInterceptRequest(view, BRIDGE + "bridge_load");
        assertTrue(new String(script.getData().readAllBytes(), StandardCharsets.UTF_8).contains("AndroidMessageProxy.handleIntercept"));

        navigator().forward(TWO + "?@animate=null");
        navigator().backward("@animate=null");
        // After going back from TWO, the page gets currentUrl, prevUrl and positions 2 and 3, then
        // reloads through galleon.anchor.reload if present, else location.reload.
        assertEquals("javascript:galleon.Navigator.currentUrl='" + LIB + "';galleon.Navigator.prevUrl='" + TWO
                + "';galleon.Navigator.currentPos=2;galleon.Navigator.prevPos=3;setTimeout(function(){galleon.anchor.reload"
                + " ? galleon.anchor.reload() : window.location.reload();},0);", last(web.loaded));

        // With history, anchor back calls goBack exactly once; without history it pops the page,
        // leaving only HOME.
        web.setCanGoBack(true);
        onBridgeThread(() -> proxy.handleIntercept(BRIDGE + "navigator", "{\"handlerName\":\"galleon.anchor.back\",\"data\":{}}"));
        assertEquals(1, web.getGoBackInvocations());
        web.setCanGoBack(false);
        onBridgeThread(() -> proxy.handleIntercept(BRIDGE + "navigator", "{\"handlerName\":\"galleon.anchor.back\",\"data\":{}}"));
        assertEquals(List.of(HOME), stack());
    }
}
