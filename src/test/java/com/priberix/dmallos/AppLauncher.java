/*
 * Launches the app once under Robolectric and prints what it finds instead of asserting, so the
 * run fails only when a step throws. launch starts TestHost's tower server on the sample
 * directory, builds MainActivity and waits through TestHost for the update. It then hands the
 * context and server to printUpdate, which prints the server's log and the files, maps, storage
 * and alarms left behind. The server is stopped only after printUpdate has read its lists. Last
 * come the navigator's page stack, the top web page's URL and script interfaces, and a PNG of the
 * window.
 */
package com.priberix.dmallos;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.priberix.dmallos.network.LighthousApi;
import com.priberix.dmallos.page.web.CommonWebViewPage;
import com.priberix.gabridge.page.Page;
import com.priberix.gabridge.web.WebViewClientImp;
import com.priberix.gacommon.base.ResourcePath;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.gastorage.GAStorage;
import com.priberix.gawatchtower.update.UpdateHelper;
import com.priberix.stubs.TowerServer;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Starts the app as Android would, with Robolectric as the host: the Application from the
 * manifest, then MainActivity created, started and resumed, against the tower stand-in serving
 * stubs/test/tower-sample. It prints what the resource update did and what a user would see, and
 * saves a screenshot of the window to target/app-launch.png. Run it with
 * `mvn -q test -Dtest=AppLauncher`; the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // Started before the activity is built, so the server is already up when the launch runs;
        // the address printed next is whatever LighthousApi.towerApi holds at that point.
        TowerServer tower = TestHost.startTower(new File("stubs/test/tower-sample"));
        System.out.println("== tower stand-in at " + LighthousApi.towerApi + ", serving stubs/test/tower-sample");
        // setup() takes the activity through create, start, resume and visible, so the window has
        // been laid out by the time it is drawn below.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.settle();
        TestHost.awaitUpdate();
        printUpdate(activity, tower);
        tower.stop();

        GANavigator navigator = GANavigator.getInstance();
        System.out.println("== pages on the navigator's stack, top first");
        // getTopPage(deep) counts from the top; the loop stops at the first depth that gives null,
        // so an empty stack prints only the heading.
        for (int deep = 0; navigator.getTopPage(deep) != null; deep++) {
            View page = navigator.getTopPage(deep);
            System.out.println("  " + page.getClass().getName() + "  " + ((Page) page).getPageUrl());
        }
        View top = navigator.getTopPage();
        if (top instanceof CommonWebViewPage) {
            RecordingWebView shadow = TestHost.webShadow((CommonWebViewPage) top);
            System.out.println("== the top page's web view");
            System.out.println("  loaded URL: " + shadow.lastPageUrl());
            // The shadow's javascriptInterfaces map is read by reflection; its keys are the names
            // the page registered, and only those are printed.
            Map<String, Object> interfaces = ReflectionHelpers.getField(shadow, "javascriptInterfaces");
            System.out.println("  JS interfaces: " + interfaces.keySet());
        }

        View window = activity.getWindow().getDecorView();
        // createBitmap throws for a width or height of 0, so this relies on the decor view having
        // been laid out by setup().
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        File png = new File("target/app-launch.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }

    /** What the resource update did: the tower's log, the source dir, the redirect map, the hosts. */
    private static void printUpdate(Context context, TowerServer tower) throws IOException {
        System.out.println("== requests the tower had");
        tower.requests.forEach(r -> System.out.println("  " + r));
        System.out.println("  charts param: " + tower.chartsParams);
        System.out.println("  reports: " + tower.reports);
        System.out.println("== update state " + UpdateHelper.controlDownloadChartsFlag.get() + " (1 done, -1 failed)");
        Path sourceDir = new File(ResourcePath.getSourceDirPath(context)).toPath();
        System.out.println("== files under the source dir " + sourceDir);
        try (Stream<Path> files = Files.walk(sourceDir)) {
            // Only regular files are listed, sorted by path so the listing is the same on each
            // run. Casting the method reference to Iterable lets the stream feed a for loop, and
            // the try block closes the walk.
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
                System.out.println("  " + sourceDir.relativize(file) + "  (" + Files.size(file) + " bytes)");
            }
        }
        System.out.println("== redirect map: " + GANavigator.getRedirectRegistry());
        Map<String, String> hosts = ReflectionHelpers.getStaticField(WebViewClientImp.class, "mhostconfigMap");
        System.out.println("== local hosts: " + hosts);
        System.out.println("== storage from the tower's act: tower_notice = " + GAStorage.getInstance().get("tower_notice"));
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // interval is in milliseconds, so 300000 prints as 300 s; the class named is the
            // component of the intent that the alarm's PendingIntent was built with.
            System.out.println("== polling: every " + alarm.interval / 1000 + " s, starting "
                    + shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
    }
}
