/*
 * Checks how the navigator rewrites a URL before it opens it. A pixie.js written to the source dir
 * defines parseUri and parseScanUri, which the JS engine runs with the page context. The navigator
 * also applies a redirect map that is set through the update event or through a page bridge. Most
 * tests start the app through TestHost, install rules, forward a URL and then read the top page
 * after idling the main looper. The after step deletes the script and clears the map, so one
 * test's rules never rewrite the next test's URLs. The last test checks UrlDecoder's splitting
 * directly.
 */
package com.priberix.dmallos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.priberix.dmallos.page.web.CommonWebViewPage;
import com.priberix.gabridge.jsengine.JSEngine;
import com.priberix.gabridge.jsengine.JSEngineHelper;
import com.priberix.gabridge.page.Page;
import com.priberix.gabridge.web.WebPageBridge;
import com.priberix.gacommon.base.ResourcePath;
import com.priberix.gacommon.base.SdUtil;
import com.priberix.gacommon.base.UrlDecoder;
import com.priberix.gacommon.base.UrlEncoder;
import com.priberix.gacommon.base.UrlInfo;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.gastorage.GAStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Redirects: pixie.js in the source dir (as a resource update writes it) run by the JS engine,
 * its bridges, the navigator's redirect map and the URL parsing under them.
 */
@RunWith(RobolectricTestRunner.class)
public class PixieRedirectTest {
    /**
     * Origin that every web URL in these tests is built from, so redirect results can be compared
     * as whole strings.
     */
    private static final String BASE = "https://partner.shop.example/os";
    /**
     * Each branch maps one URL shape to one outcome. 'pixie:stop' cancels the navigation, and a
     * null or '' return opens the URL unchanged. '/moved?to=' returns decodeURI of everything
     * after the first '='. A thrown error still lets the original URL open. parseScanUri prefixes
     * the scanned data.
     */
    private static final String RULES = """
            window.pixie = {
                parseUri: function (url, ctx) {
                    if (url.indexOf('/stop') > -1) return 'pixie:stop';
                    if (url.indexOf('/null') > -1) return null;
                    if (url.indexOf('/moved?to=') > -1) return decodeURI(url.substring(url.indexOf('=') + 1));
                    if (url.indexOf('/throw') > -1) throw new Error('broken rule');
                    return '';
                },
                parseScanUri: function (data, ctx) { return 'app://scan?code=' + data; }
            };""";

    private Context context;
    /**
     * Path that ResourcePath gives for the script the engine reads, resolved per test from the
     * application context.
     */
    private File pixieJs;

    @Before
    public void startApp() throws Exception {
        // Must run before the context and path are read, because both need the started
        // application.
        TestHost.startApp();
        context = RuntimeEnvironment.getApplication();
        pixieJs = new File(ResourcePath.getPixieJsPath(context));
    }

    @After
    public void dropPixieJsAndRedirects() {
        // Deleting the script makes the next test use the asset's rules, and passing null to
        // updateRedirect clears the map a test installed.
        SdUtil.delete(pixieJs);
        MainActivity.updateEvent.updateRedirect(null);
    }

    private void writePixieJs(String script) {
        // Writes the raw script text, so it must run before forward for the rules to apply.
        SdUtil.writeJsonToSD(pixieJs.getPath(), script);
    }

    private static Page top() {
        // Runs posted main-looper work first, so a page transition started by forward has finished
        // before the top page is read.
        shadowOf(Looper.getMainLooper()).idle();
        return (Page) GANavigator.getInstance().getTopPage();
    }

    private static void assertWebPageOpened(String url) throws InterruptedException {
        TestHost.settle();
        // Checks both the page's own URL and the URL its web view shadow last loaded, so a page
        // that loaded something else fails.
        CommonWebViewPage page = (CommonWebViewPage) top();
        assertEquals(url, page.getPageUrl());
        assertEquals(url, TestHost.webShadow(page).lastPageUrl());
    }

    @Test
    public void pixieJsOfTheSourceDirRewritesTheUrlWithThePageContext() throws Exception {
        // The rule rewrites only the exact promo URL. ctx arrives as a JSON string, so store 301.0
        // becomes the JS number 301 and concatenates as "301".
        writePixieJs("""
                window.pixie = {parseUri: function (url, ctx) {
                    var c = JSON.parse(ctx);
                    return url == '%s/promo' ? url + '/' + c.store + '?who=' + c.who : '';
                }};""".formatted(BASE));
        Map<String, Object> ctx = new HashMap<>();
        ctx.put("store", 301.0);
        // The apostrophe checks that the context reaches the script through JSON without breaking
        // its quoting.
        ctx.put("who", "O'Neil");

        GANavigator.getInstance().forward(BASE + "/promo", ctx);

        assertWebPageOpened(BASE + "/promo/301?who=O'Neil");
    }

    @Test
    public void scriptsReachNavigatorStorageAndSysThroughGalleon() {
        // pixie.in is read by the script, while pixie.gone exists only so that its removal can be
        // observed.
        GAStorage.getInstance().set("pixie.in", "from-app");
        GAStorage.getInstance().set("pixie.gone", "x");
        writePixieJs("""
                window.pixie = {parseUri: function (url, ctx) {
                    if (url != 'app://bridges') return '';
                    galleon.Storage.set('pixie.enc', encodeURI('a b&c/\\u5e97'));
                    galleon.Storage.remove('pixie.gone');
                    var info = JSON.parse(galleon.Sys.getInfo());
                    var stacks = JSON.parse(galleon.Sys.getStacks());
                    log('bridges ' + stacks.length);
                    galleon.Navigator.forward('%s/next?v=' + info.version + '&p=' + info.platform
                        + '&top=' + encodeURI(stacks[stacks.length - 1]) + '&in=' + galleon.Storage.get('pixie.in')
                        + '&d=' + decodeURI('%%E5%%BA%%97'), '{"store":301}');
                    galleon.Navigator.replaceState('%s/again');
                    return 'pixie:stop';
                }};""".formatted(BASE, BASE));
        // Captured before forwarding because getStacks' last entry, the current top URL, is
        // expected as the top parameter.
        String before = top().getPageUrl();

        GANavigator.getInstance().forward("app://bridges");

        Page page = top();
        // Only the part before '?' is compared here; the query is checked as a parameter map on
        // the next line.
        assertEquals(BASE + "/next", page.getPageUrl().substring(0, page.getPageUrl().indexOf('?')));
        assertEquals("{v=1.0.0, p=ANDROID, top=" + before + ", in=from-app, d=店}", page.getPageParams().toString());
        // The context JSON '{"store":301}' arrives as the double 301.0, not as an int.
        assertEquals(301.0, page.getPageContextsParams().get("store"));
        assertEquals(BASE + "/again", page.getReplaceStateUrl());
        // The expected value shows space and '&' escaped while '/' is kept, by the engine's
        // encodeURI.
        assertEquals("a%20b%26c/%E5%BA%97", GAStorage.getInstance().get("pixie.enc"));
        // A removed key reads back as an empty string.
        assertEquals("", GAStorage.getInstance().get("pixie.gone"));
    }

    @Test
    public void pixieStopsKeepsOrSurvivesAThrowAndFallsBackToTheAsset() {
        GANavigator navigator = GANavigator.getInstance();
        writePixieJs(RULES);
        // refreshJs followed by idling reloads the script into the engine; without it,
        // window.pixie below would not hold RULES.
        MainActivity.updateEvent.refreshJs();
        shadowOf(Looper.getMainLooper()).idle();
        JSEngine engine = JSEngineHelper.getJSEngine();
        assertEquals("app://scan?code=7", engine.evaluate("window.pixie").callMethod("parseScanUri", new Object[]{"7", null}).unwrap().toString());
        engine.getWindowObject().setProperty("codes[2]", "c2");
        assertEquals("c2", engine.evaluateMethodScript("window.codes[2]"));

        int depth = navigator.getPageStack().size();
        navigator.forward(BASE + "/stop");
        // A stop result leaves the stack depth unchanged, so nothing was pushed.
        assertEquals(depth, navigator.getPageStack().size());
        // These URLs cover the '' return, the null return and the thrown error; each must open
        // exactly as given.
        for (String kept : new String[]{BASE + "/keep?x=1", BASE + "/null", BASE + "/throw"}) {
            navigator.forward(kept);
            assertEquals(kept, top().getPageUrl());
        }
        // The target is escaped so that its '?' and '=' don't split the outer query. The rule
        // decodes everything after the first '=' back to BASE/new?x=1.
        navigator.forward(BASE + "/moved?to=" + UrlEncoder.escape(BASE + "/new?x=1"));
        assertEquals(BASE + "/new?x=1", top().getPageUrl());
        assertEquals("app://scan?code=4711", JSEngineHelper.getPixeJsScanUrl(context, "4711"));

        // No pixie.js on disk: the asset's rules apply (keep every URL, stop scanned non-URLs).
        SdUtil.delete(pixieJs);
        navigator.forward(BASE + "/stop");
        assertEquals(BASE + "/stop", top().getPageUrl());
        assertEquals("pixie:stop", JSEngineHelper.getPixeJsScanUrl(context, "4711"));
        assertEquals(BASE + "/x", JSEngineHelper.getPixeJsScanUrl(context, BASE + "/x"));
    }

    @Test
    public void aPageRegistersARedirectThatTheNavigatorAppliesWithItsQuery() throws Exception {
        // The start page's web view exposes the bridge under the name pageBridge.
        WebPageBridge bridge = (WebPageBridge) TestHost.webShadow((CommonWebViewPage) top()).getJavascriptInterface("pageBridge");

        // The target carries a hash route. Forwarding the old URL with ?a=1 therefore reattaches
        // a=1 after the route as ':a=1'.
        bridge.registRedirect(BASE + "/old", BASE + "/new#/home");
        bridge.forward(BASE + "/old?a=1");

        assertWebPageOpened(BASE + "/new#/home:a=1");
    }

    @Test
    public void redirectMapReattachesQueryAndHashTailsOnce() {
        HashMap<String, String> map = new HashMap<>();
        map.put(BASE + "/list#/goods", BASE + "/v2#/goods:from=map");
        map.put(BASE + "/q", BASE + "/q2?from=map");
        map.put(BASE + "/a", BASE + "/b");
        map.put(BASE + "/b", BASE + "/c");
        map.put(BASE + "/tab=1#/list", BASE + "/tabs");
        MainActivity.updateEvent.updateRedirect(map);
        GANavigator navigator = GANavigator.getInstance();

        // Traces: a map value's own parameters come first and the caller's follow (from=map&id=5).
        // a maps to b, not c, so redirects apply once without chaining. A hash-form ':tab=1'
        // becomes '?tab=1' on a target with no hash.
        String[][] cases = {
                {BASE + "/list#/goods:id=5", BASE + "/v2#/goods:from=map&id=5"},
                {BASE + "/q?id=5", BASE + "/q2?from=map&id=5"},
                {BASE + "/a?id=5", BASE + "/b?id=5"},
                {BASE + "/tab=1#/list:tab=1", BASE + "/tabs?tab=1"},
        };
        for (String[] c : cases) {
            navigator.forward(c[0]);
            // c[0] is the failure message, naming the case that broke.
            assertEquals(c[0], c[1], top().getPageUrl());
        }
    }

    @Test
    public void aUrlWhoseParameterTextIsAlsoInItsPathOpensAsItIs() {
        // No redirect is registered here, so the URL opens unchanged even though its parameter
        // text also appears in its path.
        GANavigator.getInstance().forward(BASE + "/tab=1#/list:tab=1");

        Page page = top();
        assertEquals(BASE + "/tab=1#/list:tab=1", page.getPageUrl());
        // The page name drops the scheme and the ':'-parameters but keeps the hash route.
        assertEquals("partner.shop.example/os/tab=1#/list", page.getPageName());
    }

    @Test
    public void decodeUrlSplitsEachKindOfUrl() {
        // Traces: '@'-prefixed names go to framework params and drop out of the rebuilt URL. A
        // file URL keeps its hash in the page name, with no params split. Query and hash params
        // merge, with %20 decoded to a space. A bare 'k' becomes 'k=', and ':' in a value is
        // re-escaped as %3A. A trailing ':' and an empty '?' leave no params.
        String[][] cases = {
                // url, protocol, pageName, urlPath, params, framework params, rebuilt url
                {"app://DebugPage?a=1&@animate=fadein", "app", "DebugPage", "app://DebugPage", "{a=1}", "{animate=fadein}", "app://DebugPage?a=1"},
                {"rn://cart/main.jsbundle/Cart?id=7", "rn", "cart/main.jsbundle/Cart", "rn://cart/main.jsbundle/Cart", "{id=7}", "{}", "rn://cart/main.jsbundle/Cart?id=7"},
                {"file:///sdcard/h5/index.html#/a:b=1", "file", "/sdcard/h5/index.html#/a:b=1", "file:///sdcard/h5/index.html#/a:b=1", "{}", "{}", "file:///sdcard/h5/index.html#/a:b=1"},
                {"https://h.example/x?q=1#/list:k=a%20b&@replace=true", "https", "h.example/x?q=1#/list", "https://h.example/x?q=1#/list", "{k=a b, q=1}", "{replace=true}", "https://h.example/x?q=1#/list:k=a%20b"},
                {"https://h.example/#/web:to=http://h.example/k&k", "https", "h.example/#/web", "https://h.example/#/web", "{to=http://h.example/k, k=}", "{}", "https://h.example/#/web:to=http%3A//h.example/k&k="},
                {"https://h.example/#/list:", "https", "h.example/#/list", "https://h.example/#/list", "{}", "{}", "https://h.example/#/list"},
                {"https://h.example/x?#/list", "https", "h.example/x?#/list", "https://h.example/x?#/list", "{}", "{}", "https://h.example/x?#/list"},
        };
        for (String[] c : cases) {
            UrlInfo info = UrlDecoder.decodeUrl(c[0]);
            // Joining all six columns into one string shows the whole split of a failing case in a
            // single message.
            assertEquals(c[0], String.join(" | ", c[1], c[2], c[3], c[4], c[5], c[6]),
                    String.join(" | ", info.protocol, info.pageName, info.urlPath, info.params.toString(), info.frameworkParams.toString(), info.url));
        }
    }
}
