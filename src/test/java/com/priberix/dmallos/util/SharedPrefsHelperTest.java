/*
 * Robolectric tests of the preference helper and the switches read from it. Typed values written
 * with setKeyValue read back through the matching getters, and an absent key gives null, the given
 * default or false. A cache white list stored through WebViewUtils picks the web view's cache mode
 * when the app starts and again when a url is set. The X5 switch stored as "False" makes the next
 * onCreate force the system web view. Preferences last for the whole process, so the @After method
 * resets both keys and lifts the force before the next test.
 */
package com.priberix.dmallos.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.webkit.WebSettings;

import com.priberix.dmallos.MainActivity;
import com.priberix.dmallos.TestHost;
import com.priberix.dmallos.page.web.CommonWebViewPage;
import com.priberix.dmallos.page.web.WebViewUtils;
import com.priberix.garouter.navigator.GANavigator;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SharedPrefsHelperTest {

    /** The helper keeps its preferences for the process: take back what a test set. */
    @After
    public void clearSwitches() {
        SharedPrefsHelper.setKeyValue("webview_cache_white_list", "");
        SharedPrefsHelper.setKeyValue(Constants.SP_ANDROID_ENABLE_X5WEBVIEW, "");
        // Lifts the force that theX5SwitchTurnsX5OffAtTheNextStart leaves in QbSdk, so later tests
        // in the same process do not start on the system web view.
        QbSdk.unForceSysWebView();
    }

    @Test
    public void valuesItSetsReadBack() {
        SharedPrefsHelper.setKeyValue("s", "text");
        SharedPrefsHelper.setKeyValue("b", true);
        SharedPrefsHelper.setKeyValue("i", 42);
        // 1L << 40 is 1099511627776, past the int range, so this checks that the long getter keeps
        // the high bits.
        SharedPrefsHelper.setKeyValue("l", 1L << 40);
        assertEquals("text", SharedPrefsHelper.getValue("s"));
        assertTrue(SharedPrefsHelper.getValueBoolean("b"));
        assertEquals(42, SharedPrefsHelper.getValueInt("i", 0));
        assertEquals(1L << 40, SharedPrefsHelper.getValueLong("l", 0));
        assertNull(SharedPrefsHelper.getValue("absent"));
        assertEquals("d", SharedPrefsHelper.getValue("absent", "d"));
        assertFalse(SharedPrefsHelper.getValueBoolean("absent"));
    }

    @Test
    public void pagesOnTheCacheWhiteListUseTheCache() throws Exception {
        // The list is written before startApp, so the first page's cache mode is chosen from it:
        // that page gets LOAD_DEFAULT.
        WebViewUtils.updateWebviewCacheWhiteList("other.example;partner.shop.example");
        TestHost.startApp();

        CommonWebViewPage page = (CommonWebViewPage) GANavigator.getInstance().getTopPage();
        assertEquals(WebSettings.LOAD_DEFAULT, TestHost.systemWebView(page).getSettings().getCacheMode());
        // setWebViewCacheMode takes X5's WebView, so the page's field is read by reflection, while
        // TestHost gives the system view whose settings are checked.
        WebView webView = ReflectionHelpers.getField(page, "mWebView");
        // shop.example is only a parent domain of the listed partner.shop.example, and that is not
        // a match, so the mode goes back to LOAD_NO_CACHE.
        WebViewUtils.setWebViewCacheMode(webView, "https://shop.example/os");
        assertEquals(WebSettings.LOAD_NO_CACHE, TestHost.systemWebView(page).getSettings().getCacheMode());
    }

    @Test
    public void theX5SwitchTurnsX5OffAtTheNextStart() {
        SharedPrefsHelper.setKeyValue(Constants.SP_ANDROID_ENABLE_X5WEBVIEW, "False");
        // Running onCreate again on the same application gives the app a next start without a new
        // process.
        RuntimeEnvironment.getApplication().onCreate();
        assertTrue(QbSdk.getIsSysWebViewForcedByOuter());
    }
}
