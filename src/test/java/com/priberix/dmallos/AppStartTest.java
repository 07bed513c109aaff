/*
 * Checks a start with a stored login. User and store records go into GAStorage before
 * TestHost.startApp. The top page must then be the home web page with its URL loaded and four
 * script bridges added, and the token, vender id and store id must be in the cookies for the
 * retail domain.
 */
package com.priberix.dmallos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.priberix.dmallos.page.web.CommonWebViewPage;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.gastorage.GAStorage;
import com.tencent.smtt.sdk.CookieManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startShowsTheHomePageWithBridgesAndTheStoredLoginInItsCookies() throws Exception {
        GAStorage.getInstance().set("user", "{\"token\":\"tk-42\",\"userInfo\":{\"userId\":7,\"venderId\":15}}");
        GAStorage.getInstance().set("com.priberix.sss.storeInfo", "{\"id\":301}");

        TestHost.startApp();

        CommonWebViewPage page = (CommonWebViewPage) GANavigator.getInstance().getTopPage();
        assertEquals("https://partner.shop.example/os", page.getPageUrl());
        RecordingWebView shadow = TestHost.webShadow(page);
        assertEquals("https://partner.shop.example/os", shadow.lastPageUrl());
        for (String name : new String[]{"AndroidMessageProxy", "pageBridge", "MiniOSWebBridge", "GalleonAnchor"}) {
            assertNotNull(name, shadow.getJavascriptInterface(name));
        }
        String cookies = CookieManager.getInstance().getCookie(".retail.example");
        assertTrue(cookies, cookies.contains("ticket=tk-42"));
        // Matched by pattern with an optional space on each side of '=', so either cookie spelling
        // passes.
        assertTrue(cookies, cookies.matches(".*venderId ?= ?15.*"));
        assertTrue(cookies, cookies.matches(".*storeId ?= ?301.*"));
    }
}
