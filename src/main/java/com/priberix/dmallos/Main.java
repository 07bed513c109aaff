/*
 * Hosts the app's root view and acts as its page navigator's listener. Once the XML layout has
 * loaded, it stores itself as the shared instance, registers the "rn" protocol and a redirect
 * manager, starts the first chart update and opens the start page. As listener it allows every
 * forward, caches no page and maps file and http(s) URLs to the web-view page class. The activity
 * relays resume and pause through it to the top page.
 */
package com.priberix.dmallos;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.priberix.dmallos.page.BasePage;
import com.priberix.dmallos.page.web.CommonWebViewPage;
import com.priberix.gabridge.jsengine.DMJsEnginePageRedirect;
import com.priberix.gabridge.page.XMLView;
import com.priberix.gabridge.rn.PriberixRnPage;
import com.priberix.gacommon.base.UrlInfo;
import com.priberix.gacommon.log.GALog;
import com.priberix.garouter.navigator.GANavigator;

public class Main extends XMLView implements GANavigator.NavigatorListener{

    public static Context mContext;
    private static Main mInstance;
    static GALog log = new GALog(Main.class);
    static {
        registAppPages();
    }
    private GANavigator navigator;

    public Main(Context context) {
        super(context);
    }

    @Override
    public void onXMLViewLoaded() {
        super.onXMLViewLoaded();
        log.debug("init view");
        // Set here rather than in the constructor, so getInstance returns null until the layout
        // has loaded.
        mInstance = this;
        navigator.setNavigatorListener(this);
        navigator.registAppProtocol("rn", PriberixRnPage.class);

        // 软件执行更新操作
        log.debug("第一次进入执行灯塔更新");
        // Type 0 is the cold-start branch of executUpdate, which runs whatever the download state
        // is.
        MainActivity.executUpdate(0);
        // 注册跳转拦截
        GANavigator.registRedirectManager(new DMJsEnginePageRedirect(getContext()));

        navigator.forward("https://partner.shop.example/os", null, null);

    }

    public static Main getInstance() {
        return mInstance;
    }


    private static void registAppPages() {
    }

    @Override
    public void onPageWillChangeTo(String className) {

    }

    @Override
    public void onPageDidChangedTo(String className) {

    }

    @Override
    public boolean shouldCacheAppPage(String className) {
        return false;
    }

    @Override
    public boolean shouldForwardTo(String pageurl, UrlInfo info) {
        return true;
    }

    @Override
    public void canNotForward(String pageurl) {
    }

    @Override
    public void initPageArguments(View preView, View nextView) {

    }
    @Override
    public Class shouldOverridePageClass(String url) {
        if (!TextUtils.isEmpty(url) && (url.startsWith("file://") || url.startsWith("http://") || url.startsWith("https://"))) {
            return CommonWebViewPage.class;
        }
        return null;
    }


    public GANavigator getNavigator() {
        return navigator;
    }

    public void onResume() {
        // Pages that are not BasePage get no resume callback.
        View page = this.getNavigator().getTopPage();
        if (page instanceof BasePage) {
            ((BasePage) page).onResume();
        }
    }

    public void onPause() {
        View page = this.getNavigator().getTopPage();
        if (page instanceof BasePage) {
            ((BasePage) page).onPause();
        }
    }
}
