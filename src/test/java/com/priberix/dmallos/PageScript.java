package com.priberix.dmallos;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.priberix.dmallos.page.web.CommonWebViewPage;
import com.priberix.gabridge.page.Page;
import com.priberix.gabridge.web.GalleonJS;
import com.priberix.garouter.navigator.GANavigator;


import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * The page's part under Robolectric, where no script runs: starts the app and calls a web page's
 * JS interfaces as its script (assets/bridge1.js) would, on a bridge thread of its own.
 */
final class PageScript {
    static final String BRIDGE = "https://bridge.example/bridge/";
    static final String HOME = "https://partner.shop.example/os";
    static MainActivity activity;

    final CommonWebViewPage page;
    final RecordingWebView web;

    PageScript(CommonWebViewPage page) {
        this.page = page;
        this.web = TestHost.webShadow(page);
    }

    /** Starts the app as AppStartTest does; the script of its home page. */
    static PageScript startApp() throws InterruptedException {
        activity = TestHost.startApp();
        RecordingPage.calls.clear();
        return top();
    }

    static PageScript top() {
        return new PageScript((CommonWebViewPage) navigator().getTopPage());
    }

    static GANavigator navigator() {
        return GANavigator.getInstance();
    }

    /** Runs the main looper long enough for posted work and page animations (400 ms). */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Runs a call as the web view's bridge thread does, waits for it (bounded), then idles. */
    static <T> T onBridgeThread(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task, "JavaBridge").start();
        T result = task.get(10, TimeUnit.SECONDS);
        idle();
        return result;
    }

    @SuppressWarnings("unchecked")
    <T> T js(String name) {
        return (T) web.getJavascriptInterface(name);
    }

    String storage(String message) throws Exception {
        GalleonJS proxy = js("AndroidMessageProxy");
        return onBridgeThread(() -> proxy.handleIntercept(BRIDGE + "storage", message));
    }

    /** A galleon navigator message; data is JSON written with single quotes. */
    String navigate(String handlerName, String data) throws Exception {
        GalleonJS proxy = js("AndroidMessageProxy");
        String message = ("{'handlerName':'" + handlerName + "','data':" + data + "}").replace('\'', '"');
        return onBridgeThread(() -> proxy.handleIntercept(BRIDGE + "navigator", message));
    }

    /** A GARun call as galleon.run sends it: URI-encoded JSON (written with single quotes). */
    String run(String call) throws Exception {
        GalleonJS proxy = js("AndroidMessageProxy");
        String message = URLEncoder.encode(call.replace('\'', '"'), StandardCharsets.UTF_8.name());
        return onBridgeThread(() -> proxy.handleIntercept(BRIDGE + "garun", message));
    }

    static String last(List<String> loaded) {
        return loaded.get(loaded.size() - 1);
    }

    /** The navigator's stack, top first: a RecordingPage by its label, any other page by URL. */
    static List<String> stack() {
        List<String> pages = new ArrayList<>();
        for (int deep = 0; navigator().getTopPage(deep) != null; deep++) {
            View page = navigator().getTopPage(deep);
            pages.add(page instanceof RecordingPage ? ((RecordingPage) page).label : ((Page) page).getPageUrl());
        }
        return pages;
    }

    /** Puts a recorder in front of Main, the navigator's listener: its calls go to RecordingPage.calls. */
    static void recordListener() {
        GANavigator.NavigatorListener main = navigator().getNavigatorListener();
        navigator().setNavigatorListener((GANavigator.NavigatorListener) Proxy.newProxyInstance(
                PageScript.class.getClassLoader(), new Class<?>[]{GANavigator.NavigatorListener.class},
                (proxy, method, args) -> {
                    RecordingPage.calls.add(method.getName() + (args[0] instanceof String ? " " + args[0] : ""));
                    return method.invoke(main, args);
                }));
    }
}
