package com.priberix.dmallos;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.priberix.dmallos.page.web.CommonWebViewPage;
import com.tencent.smtt.sdk.WebView;

import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * What the tests and the launcher share of the host's part: where the tower server is, and
 * running the main looper until start-up settles.
 */
public final class TestHost {
    private TestHost() {
    }

    /** The tower server on this machine; never the host name in the code. */
    public static String towerApi() {
        return "http://127.0.0.1:" + Integer.getInteger("tower.port", 9);
    }

    /** Runs the main looper, background work included, until nothing is left to do. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The system WebView inside the page's X5 WebView. */
    public static android.webkit.WebView systemWebView(CommonWebViewPage page) {
        WebView x5 = ReflectionHelpers.getField(page, "mWebView");
        return (android.webkit.WebView) x5.getView();
    }

    /** The page's web view as Robolectric keeps it: what it loaded, its JS interfaces. */
    public static RecordingWebView webShadow(CommonWebViewPage page) {
        return (RecordingWebView) shadowOf(systemWebView(page));
    }
}
