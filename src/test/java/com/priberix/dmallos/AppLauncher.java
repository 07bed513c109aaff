package com.priberix.dmallos;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.priberix.dmallos.network.LighthousApi;
import com.priberix.dmallos.page.web.CommonWebViewPage;
import com.priberix.gabridge.page.Page;
import com.priberix.garouter.navigator.GANavigator;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

/**
 * Starts the app as Android would, with Robolectric as the host: the Application from the
 * manifest, then MainActivity created, started and resumed. It prints what a user would see and
 * saves a screenshot of the window to target/app-launch.png. Run it with
 * `mvn -q test -Dtest=AppLauncher`; the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        LighthousApi.towerApi = TestHost.towerApi();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.settle();

        GANavigator navigator = GANavigator.getInstance();
        System.out.println("== pages on the navigator's stack, top first");
        for (int deep = 0; navigator.getTopPage(deep) != null; deep++) {
            View page = navigator.getTopPage(deep);
            System.out.println("  " + page.getClass().getName() + "  " + ((Page) page).getPageUrl());
        }
        View top = navigator.getTopPage();
        if (top instanceof CommonWebViewPage) {
            RecordingWebView shadow = TestHost.webShadow((CommonWebViewPage) top);
            System.out.println("== the top page's web view");
            System.out.println("  loaded URL: " + shadow.lastPageUrl());
            Map<String, Object> interfaces = ReflectionHelpers.getField(shadow, "javascriptInterfaces");
            System.out.println("  JS interfaces: " + interfaces.keySet());
        }

        View window = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        File png = new File("target/app-launch.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }
}
