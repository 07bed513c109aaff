package com.priberix.dmallos;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.priberix.dmallos.network.LighthousApi;
import com.priberix.dmallos.page.web.CommonWebViewPage;
import com.priberix.gacommon.http.GAHttpClient;
import com.priberix.gawatchtower.update.DownloadTask;
import com.priberix.gawatchtower.update.UpdateHelper;
import com.priberix.stubs.TowerServer;
import com.tencent.smtt.sdk.WebView;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;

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

    /** Starts the tower stand-in on the folder and points LighthousApi.towerApi at it. */
    public static TowerServer startTower(File folder) throws IOException {
        TowerServer tower = new TowerServer(folder);
        LighthousApi.towerApi = tower.start(0);
        return tower;
    }

    /**
     * Waits (bounded) until the resource updater has done what it was given: the charts task,
     * then every download and unzip it queued; then runs the main looper.
     */
    public static void awaitUpdate() throws Exception {
        ExecutorService tasks = ReflectionHelpers.getStaticField(UpdateHelper.class, "mExecutorService");
        if (tasks != null) {
            tasks.submit(() -> { }).get(60, TimeUnit.SECONDS);
        }
        Handler downloads = ReflectionHelpers.getStaticField(DownloadTask.class, "handler");
        if (downloads != null) {
            CountDownLatch done = new CountDownLatch(1);
            downloads.post(done::countDown);
            if (!done.await(60, TimeUnit.SECONDS)) {
                throw new AssertionError("downloads still running");
            }
        }
        Dispatcher calls = GAHttpClient.getOkHttpClient().dispatcher();
        for (int i = 0; i < 600 && calls.runningCallsCount() + calls.queuedCallsCount() > 0; i++) {
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts the app as Android would (the Application, then MainActivity created, started and
     * resumed) with its tower server on this machine, and lets start-up settle.
     */
    public static MainActivity startApp() throws InterruptedException {
        LighthousApi.towerApi = towerApi();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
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
