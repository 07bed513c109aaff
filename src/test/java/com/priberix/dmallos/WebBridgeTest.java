/*
 * Drives storage, the navigator and page callbacks from a web page's side, starting each test from
 * PageScript.startApp. Calls go through the JavaScript interfaces the page exposes, as strings or
 * through the WebPageBridge and CommonWebViewPage objects. Results are read back from GAStorage,
 * the page stack, page contexts and the URLs each RecordingWebView recorded.
 */
package com.priberix.dmallos;

import static com.priberix.dmallos.PageScript.HOME;
import static com.priberix.dmallos.PageScript.idle;
import static com.priberix.dmallos.PageScript.last;
import static com.priberix.dmallos.PageScript.navigator;
import static com.priberix.dmallos.PageScript.stack;
import static com.priberix.dmallos.PageScript.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.TextUtils;

import com.priberix.dmallos.page.web.CommonWebViewPage;
import com.priberix.gabridge.web.GalleonJS;
import com.priberix.gabridge.web.WebPageBridge;
import com.priberix.gastorage.GAStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** A web page's script drives storage and the navigator through AndroidMessageProxy, pageBridge and GalleonAnchor. */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {
    static final String TWO = "https://partner.shop.example/two";
    static final String THREE = "https://partner.shop.example/three";
    static final String FOUR = "https://partner.shop.example/four";
    static final String NO_ANIMATION = "?@animate=null";

    @Test
    public void storageMessagesKeepValuesAndTheContext() throws Exception {
        PageScript home = PageScript.startApp();
        home.storage("method=set&keyName=bridge.key&valueData=v1");
        assertEquals("v1", GAStorage.getInstance().get("bridge.key"));
        assertEquals("v1", home.storage("method=get&keyName=bridge.key"));
        home.storage("method=remove&keyName=bridge.key");
        assertTrue(TextUtils.isEmpty(home.storage("method=get&keyName=bridge.key")));
        // the home page was opened without a context
        assertEquals("null", home.storage("method=getContext&keyName="));
        // valueData is URL-encoded JSON; setContext answers null and stores the parsed map on the
        // page.
        assertNull(home.storage("method=setContext&keyName=&valueData={%22shop%22:%22s1%22}"));
        assertEquals(Map.of("shop", "s1"), home.page.getPageContextsParams());
        assertEquals("{\"shop\":\"s1\"}", home.storage("method=getContext&keyName="));
        home.storage("method=setContext&keyName=&valueData={}");
        assertEquals("{}", home.storage("method=getContext&keyName="));
    }

    @Test
    public void navigatorMessagesMoveThroughThePages() throws Exception {
        PageScript home = PageScript.startApp();
        // An unknown method answers null and leaves the stack as it was.
        assertNull(home.navigate("galleon.navigator.nope", "{'url':'" + TWO + "'}"));
        assertEquals(List.of(HOME), stack());

        home.navigate("galleon.navigator.forward", "{'url':'" + TWO + NO_ANIMATION + "','context':{'shop':'s1'}}");
        PageScript two = top();
        assertEquals(TWO, two.web.lastPageUrl());
        assertEquals("{\"shop\":\"s1\"}", two.navigate("galleon.navigator.getContext", "{}"));
        assertNull(two.navigate("galleon.navigator.setContext", "{'context':{'step':2}}"));
        // The number comes back as the double 2.0 in the map, yet getContext prints it as 2.
        assertEquals(Map.of("step", 2.0), two.page.getPageContextsParams());
        assertEquals("{\"step\":2}", two.navigate("galleon.navigator.getContext", "{}"));
        GalleonJS twoProxy = two.js("AndroidMessageProxy");
        twoProxy.setWebViewInfo(Map.of("width", 360));
        assertEquals("{\"width\":360}", two.navigate("galleon.navigator.getWebviewInfo", "{}"));

        two.navigate("galleon.navigator.pushFlow", "{}");
        two.navigate("galleon.navigator.forward", "{'url':'" + THREE + NO_ANIMATION + "'}");
        // THREE was opened without a context, so getContext answers "null".
        assertEquals("null", top().navigate("galleon.navigator.getContext", "{}"));
        top().navigate("galleon.navigator.replace", "{'url':'" + FOUR + NO_ANIMATION + "','context':{'r':1}}");
        // replace swapped THREE for FOUR, leaving TWO and HOME below.
        assertEquals(List.of(FOUR, TWO, HOME), stack());
        PageScript four = top();
        assertEquals(Map.of("r", 1.0), four.page.getPageContextsParams());
        four.navigate("galleon.navigator.replaceState", "{'url':'" + FOUR + "/b'}");
        assertEquals(FOUR + "/b", four.page.getReplaceStateUrl());
        // popFlow returns to TWO, the page that called pushFlow.
        four.navigate("galleon.navigator.popFlow", "{'param':'@animate=null'}");
        assertEquals(List.of(TWO, HOME), stack());

        // While the web view has history, anchor back steps back inside it instead of closing the
        // page.
        two.web.setCanGoBack(true);
        two.navigate("galleon.anchor.back", "{}");
        assertEquals(1, two.web.getGoBackInvocations());
        two.navigate("galleon.navigator.forward", "{'url':'" + THREE + NO_ANIMATION + "'}");
        // backCount 2 closes THREE and TWO and hands the context to HOME.
        top().navigate("galleon.navigator.backward", "{'backCount':'2','param':'@animate=null','context':{'back':1}}");
        assertEquals(List.of(HOME), stack());
        assertEquals(Map.of("back", 1.0), home.page.getPageContextsParams());
        assertEquals("{\"back\":1}", home.navigate("galleon.navigator.getContext", "{}"));
    }

    @Test
    public void aWebPageRebuiltByReplaceStateLoadsItsNewUrl() throws Exception {
        PageScript.startApp();
        navigator().forward(TWO + NO_ANIMATION);
        top().navigate("galleon.navigator.replaceState", "{'url':'" + TWO + "/pick-v2?zone=D'}");
        navigator().forward(THREE + NO_ANIMATION);
        top().navigate("galleon.navigator.backward", "{'backCount':'1','context':{'zone':'D'}}");
        // The backward step rebuilt TWO, which loads the URL set by replaceState rather than the
        // URL it was opened with.
        assertEquals(List.of(TWO + "/pick-v2?zone=D", HOME), stack());
        PageScript rebuilt = top();
        assertEquals(TWO + "/pick-v2?zone=D", rebuilt.web.lastPageUrl());
        assertEquals("{\"zone\":\"D\"}", rebuilt.navigate("galleon.navigator.getContext", "{}"));
    }

    @Test
    public void pageBridgeForwardsAndHearsTheNextPage() throws Exception {
        PageScript home = PageScript.startApp();
        WebPageBridge bridge = home.js("pageBridge");
        bridge.pushState("/a");
        bridge.pushState("/b");
        bridge.pushState("/a");
        bridge.replaceState("/c");
        assertEquals(List.of("/a", "/c"), home.page.getUrls());
        bridge.popState();
        assertEquals(List.of("/a"), home.page.getUrls());

        bridge.pushFlow();
        bridge.forward(TWO + NO_ANIMATION);
        idle();
        // topPage counts from the top of the stack; an index beyond it gives null.
        assertEquals(TWO, bridge.topPage(0));
        assertEquals(HOME, bridge.topPage(1));
        assertNull(bridge.topPage(2));
        PageScript two = top();
        WebPageBridge twoBridge = two.js("pageBridge");
        twoBridge.callback("seen=1");
        idle();
        // A callback from TWO reaches the page below it as a javascript: call with the text
        // quoted.
        assertEquals("javascript:com.priberix.Bridge.appPageCallback(\"seen=1\")", last(home.web.loaded));

        twoBridge.forwardCallback(THREE + NO_ANIMATION, "onThree");
        idle();
        WebPageBridge threeBridge = top().js("pageBridge");
        threeBridge.backward("pick=7&@animate=null");
        idle();
        assertEquals(List.of(TWO, HOME), stack());
        // backward from THREE turns its query into JSON for the callback TWO registered with
        // forwardCallback, @animate left out.
        assertTrue(two.web.loaded.contains("javascript:onThree('{\"pick\":\"7\"}')"));

        // The flow was pushed on HOME, so popFlow returns there and passes flow=done to HOME's
        // callback.
        twoBridge.popFlow("flow=done&@animate=null");
        idle();
        assertEquals(List.of(HOME), stack());
        assertTrue(home.web.loaded.contains("javascript:com.priberix.Bridge.appPageCallback(\"flow=done\")"));

        bridge.registRedirect("https://partner.shop.example/old", FOUR);
        bridge.forward("https://partner.shop.example/old?q=1&@animate=null");
        idle();
        // The registered redirect replaces the old URL and keeps its query.
        assertEquals(FOUR + "?q=1", bridge.topPage(0));
    }

    @Test
    public void galleonAnchorAnswersTakeTheBackAndReloadPaths() throws Exception {
        PageScript.startApp();
        navigator().forward(TWO + NO_ANIMATION);
        PageScript two = top();
        CommonWebViewPage anchor = two.js("GalleonAnchor");
        anchor.checkGalleonAnchorBack(true);
        idle();
        // true hands the back action to the page's script, deferred with setTimeout.
        assertEquals("javascript:setTimeout(function(){ galleon.anchor.back && galleon.anchor.back()},0);", last(two.web.loaded));
        two.web.setCanGoBack(true);
        anchor.checkGalleonAnchorBack(false);
        idle();
        assertEquals(1, two.web.getGoBackInvocations());
        two.web.setCanGoBack(false);

        anchor.checkGalleonAnchorReload(true);
        idle();
        // Before reloading, the script is told the two top URLs and their positions: TWO at 2,
        // HOME at 1.
        assertEquals("javascript:galleon.Navigator.currentUrl='" + TWO + "';galleon.Navigator.prevUrl='" + HOME
                + "';galleon.Navigator.currentPos=2;galleon.Navigator.prevPos=1"
                + ";setTimeout(function(){ galleon.anchor.reload && galleon.anchor.reload()},0);", last(two.web.loaded));
        int loads = two.web.loaded.size();
        anchor.checkGalleonAnchorReload(false);
        idle();
        // false loads nothing here, while after onUserLogin each false call reloads TWO, giving
        // two loads.
        assertEquals(loads, two.web.loaded.size());
        two.page.onUserLogin(null);
        anchor.checkGalleonAnchorReload(false);
        anchor.checkGalleonAnchorReload(false);
        idle();
        assertEquals(List.of(TWO, TWO), two.web.loaded.subList(loads, two.web.loaded.size()));

        anchor.checkGalleonAnchorBack(false);
        idle();
        // With no web history, back(false) closes the page.
        assertEquals(List.of(HOME), stack());
        navigator().forward(THREE + "?_isSecondPage=true&@animate=null");
        PageScript three = top();
        three.page.checkGalleonAnchorBack(false);
        idle();
        // A page opened with _isSecondPage=true calls appBackClick instead.
        assertEquals("javascript:appBackClick()", last(three.web.loaded));
    }
}
