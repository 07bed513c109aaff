package com.priberix.gabridge.rn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.react.uimanager.ViewManager;
import com.priberix.dmallos.MainActivity;
import com.priberix.dmallos.TestHost;
import com.priberix.gacommon.base.ResourcePath;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.gastorage.GAStorage;
import com.priberix.module.ModuleLifeCycle;
import com.priberix.run.GAServices;
import com.priberix.run.IResult;
import com.priberix.run.annotation.ServiceClass;
import com.priberix.run.annotation.ServiceMethod;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PriberixRnPageTest {

    /** A package a native caller hands over in the context map under "rnpackage". */
    public static class ExtraPackage implements ReactPackage {
        @Override
        public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
            // The lambda supplies only getName, so this module is listed as "extra", after the
            // modules of the app's own packages.
            return Collections.singletonList(() -> "extra");
        }

        @Override
        public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
            return Collections.emptyList();
        }
    }

    /** A service JS reaches through galleon.run. */
    @ServiceClass
    public static class EchoService {
        @ServiceMethod
        public String ping() {
            return "pong";
        }

        @ServiceMethod
        public int add(int a, int b) {
            return a + b;
        }

        @ServiceMethod
        public void later(String text, IResult result) {
            // The answer goes through IResult, not a return value; galleon.run with its async flag
            // true passes it to JS as the plain text "x!", with no JSON quotes around it.
            result.result(text + "!");
        }
    }

    private final List<Object[]> replies = new ArrayList<>();
    /**
     * Each reply is the argument array JS would get: element 0 holds an error, or null on success,
     * and element 1 the value.
     */
    private final Callback reply = args -> replies.add(args);

    private GANavigator navigator;

    @Before
    public void startApp() throws Exception {
        // The galleon module keeps the first navigator it is given; this run's app has its own.
        PriberixGalleonModule.mNavigator = null;
        TestHost.startApp();
        navigator = GANavigator.getInstance();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    static ReactInstanceManager manager(Object page) {
        // The root view is found by its tag, so renaming the page's field tag breaks every lookup
        // here.
        return ((ReactRootView) ((PriberixRnPage) page).findViewWithTag("mReactRootView")).getReactInstanceManager();
    }

    static List<String> names(List<?> items) {
        List<String> names = new ArrayList<>();
        for (Object item : items) {
            // Native modules are named by getName and packages by their simple class name, so both
            // lists compare as plain strings.
            names.add(item instanceof NativeModule ? ((NativeModule) item).getName() : item.getClass().getSimpleName());
        }
        return names;
    }

    PriberixRnPage openRn(String module) {
        navigator.forward("rn://" + module.toLowerCase() + "/index.jsbundle/" + module);
        idle();
        return (PriberixRnPage) navigator.getTopPage();
    }

    /** The galleon module as JS finds it: among the modules the page's instance manager made. */
    static PriberixGalleonModule galleon(PriberixRnPage page) {
        for (NativeModule module : manager(page).getNativeModules()) {
            if ("galleon".equals(module.getName())) {
                return (PriberixGalleonModule) module;
            }
        }
        // A page whose manager made no galleon module fails the test here rather than with a null
        // later.
        throw new AssertionError("no galleon module");
    }

    /** A map as the bridge hands it over from JS. */
    static WritableNativeMap jsMap(Object... keysAndValues) {
        WritableNativeMap map = new WritableNativeMap();
        // Keys sit at even indexes and values right after them. A value that is not a String,
        // Integer, Boolean or ReadableMap is cast to ReadableArray, so any other type throws
        // ClassCastException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            String key = (String) keysAndValues[i];
            Object value = keysAndValues[i + 1];
            if (value instanceof String) map.putString(key, (String) value);
            else if (value instanceof Integer) map.putInt(key, (Integer) value);
            else if (value instanceof Boolean) map.putBoolean(key, (Boolean) value);
            else if (value instanceof ReadableMap) map.putMap(key, (ReadableMap) value);
            else map.putArray(key, (ReadableArray) value);
        }
        return map;
    }

    static WritableNativeArray jsArray(Object... values) {
        WritableNativeArray array = new WritableNativeArray();
        for (Object value : values) {
            if (value instanceof String) array.pushString((String) value);
            else array.pushDouble((Double) value);
        }
        return array;
    }

    void assertTop(String module, int depth) {
        assertEquals(module.toLowerCase() + "/index.jsbundle/" + module, ((PriberixRnPage) navigator.getTopPage()).getPageName());
        assertEquals(depth, navigator.getPageStack().size());
    }

    @Test
    public void rnUrlOpensTheSourceDirBundleWithTheAppsAndTheCallersPackages() throws Exception {
        Context context = navigator.getContext();
        // The directory and file segments of the url below, "mall" and "index.android.jsbundle",
        // make up this path under the rn dir.
        File bundle = new File(ResourcePath.getRnDirPath(context) + "mall/index.android.jsbundle");
        bundle.getParentFile().mkdirs();
        Files.write(bundle.toPath(), "AppRegistry.registerComponent('Mall')".getBytes());

        Map<String, Object> ctx = new HashMap<>();
        ctx.put("rnpackage", new ExtraPackage());
        navigator.forward("rn://mall/index.android.jsbundle/Mall", ctx);
        idle();

        PriberixRnPage page = (PriberixRnPage) navigator.getTopPage();
        ReactRootView root = page.findViewWithTag("mReactRootView");
        assertEquals("Mall", root.getJSModuleName());
        ReactInstanceManager manager = root.getReactInstanceManager();
        // Because the file exists, the manager loads it from disk, has no main module name, and
        // keeps the url's file segment as the asset name.
        assertEquals(ResourcePath.getRnDirPath(context) + "mall/index.android.jsbundle", manager.getJSBundleFile());
        assertNull(manager.getJSMainModuleName());
        assertEquals("index.android.jsbundle", manager.getBundleAssetName());
        assertEquals(LifecycleState.RESUMED, manager.getLifecycleState());
        // The app's two packages come first and the caller's package is appended, which sets the
        // module order checked on the next line.
        assertEquals(List.of("MainReactPackage", "PriberixReactPackage", "ExtraPackage"), names(manager.getPackages()));
        assertEquals(List.of("galleon", "simba", "extra"), names(manager.getNativeModules()));

        // The menu key opens the developer options; other keys get the view's own key-down handling.
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        page.setClickable(true);
        // With the page clickable, the view's default handling of ENTER marks it pressed and
        // returns true.
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
        assertTrue(page.isPressed());
    }

    @Test
    public void aBundleMissingFromTheSourceDirIsLoadedFromAssetsWithoutAContextMap() {
        // No file is written for shop/main.jsbundle, so the asset named main.jsbundle is used,
        // with "index.android" as the main module name.
        navigator.forward("rn://shop/main.jsbundle/Shop");
        idle();

        PriberixRnPage page = (PriberixRnPage) navigator.getTopPage();
        // forward got no context map, so the page's context params stay null.
        assertNull(page.getPageContextsParams());
        ReactInstanceManager manager = manager(page);
        assertNull(manager.getJSBundleFile());
        assertEquals("main.jsbundle", manager.getBundleAssetName());
        assertEquals("index.android", manager.getJSMainModuleName());
        assertEquals(List.of("MainReactPackage", "PriberixReactPackage"), names(manager.getPackages()));
        assertEquals("Shop", ((ReactRootView) page.findViewWithTag("mReactRootView")).getJSModuleName());
    }

    @Test
    public void galleonStoresSharesTheContextAndRunsServicesForJs() {
        PriberixGalleonModule galleon = galleon(openRn("Home"));

        galleon.set("rn.test.key", "v1");
        assertEquals("v1", GAStorage.getInstance().get("rn.test.key"));
        galleon.get("rn.test.key", reply);
        galleon.remove("rn.test.key");
        galleon.get("rn.test.key", reply);
        assertArrayEquals(new Object[]{null, "v1"}, replies.get(0));
        // After remove, get answers an empty string rather than null, still with no error.
        assertArrayEquals(new Object[]{null, ""}, replies.get(1));

        WritableNativeMap ctx = jsMap("s", "x", "n", 2, "b", true, "nested", jsMap("k", "v"), "list", jsArray("a", 1.5));
        galleon.setContext(ctx);
        // setContext stores the JS map, converted by toHashMap, on the page at the top of the
        // stack.
        assertEquals(ctx.toHashMap(), ((PriberixRnPage) navigator.getTopPage()).getPageContextsParams());
        galleon.getContext(reply);
        assertNull(replies.get(2)[0]);
        assertEquals(ctx.toHashMap(), ((WritableMap) replies.get(2)[1]).toHashMap());

        GAServices.registerModule("rntest", new ModuleLifeCycle() {
            @Override
            public void init() {
            }

            @Override
            public void onDestroy() {
            }
        });
        GAServices.registService("rntest", "echo", EchoService.class);
        galleon.run("rntest", "echo", "ping", null, false, reply);
        galleon.run("rntest", "echo", "add", jsArray(2.0, 3.0), false, reply);
        galleon.run("rntest", "echo", "later", jsArray("x"), true, reply);
        // A sync result comes back JSON encoded: the String "pong" arrives as "\"pong\"", and the
        // int 5 as "5".
        assertArrayEquals(new Object[]{null, "\"pong\""}, replies.get(3));
        assertArrayEquals(new Object[]{null, "5"}, replies.get(4));
        assertArrayEquals(new Object[]{null, "x!"}, replies.get(5));
        // The string "x" cannot fill an int parameter, so the reply carries an error and a null
        // value instead of throwing.
        galleon.run("rntest", "echo", "add", jsArray("x", 3.0), false, reply);
        assertNotNull(replies.get(6)[0]);
        assertNull(replies.get(6)[1]);
    }

    @Test
    public void galleonMovesTheAppsNavigatorForJs() {
        PriberixGalleonModule galleon = galleon(openRn("Home"));

        // The Home page sits above the start page, so depth is 2 here; A makes 3, and replace and
        // goWithClearPush each swap the top page and keep 3.
        galleon.pushFlow();
        galleon.forward("rn://a/index.jsbundle/A", jsMap("from", "home"));
        idle();
        assertTop("A", 3);
        assertEquals(Map.of("from", "home"), ((PriberixRnPage) navigator.getTopPage()).getPageContextsParams());
        galleon.replace("rn://b/index.jsbundle/B", null);
        idle();
        assertTop("B", 3);
        galleon.goWithClearPush("forward", "rn://e/index.jsbundle/E", null);
        idle();
        assertTop("E", 3);

        // The page returned to is rebuilt from the url JS recorded with replaceState.
        galleon.replaceState("rn://c/index.jsbundle/C");
        galleon.forward("rn://d/index.jsbundle/D", null);
        idle();
        assertTop("D", 4);
        galleon.backward(1, "", jsMap("done", true));
        idle();
        assertTop("C", 3);
        assertEquals(Map.of("done", true), ((PriberixRnPage) navigator.getTopPage()).getPageContextsParams());

        galleon.pushFlow();
        galleon.forward("rn://f/index.jsbundle/F", null);
        idle();
        galleon.forward("rn://g/index.jsbundle/G", null);
        idle();
        // Two flows have been pushed; popFlow uses the later one, pushed while C was on top, so F
        // and G are removed and C at depth 3 is on top again.
        galleon.popFlow("", null);
        idle();
        assertTop("C", 3);
    }

    @Test
    public void contextValuesOfOtherTypesAreDroppedAndANullContextMapGivesNull() {
        PriberixGalleonModule galleon = galleon(openRn("Home"));
        galleon.forward("rn://n/index.jsbundle/N", null);
        idle();
        PriberixRnPage page = (PriberixRnPage) navigator.getTopPage();

        galleon.setContext(null);
        galleon.getContext(reply);
        // A null context reaches JS as null, with no error.
        assertArrayEquals(new Object[]{null, null}, replies.get(0));

        Map<String, Object> ctx = new HashMap<>();
        ctx.put("s", "kept");
        ctx.put("long", 5L);
        ctx.put("linked", new LinkedHashMap<>(Map.of("k", "v")));
        ctx.put("list", new ArrayList<>(Arrays.asList(1, 2L, "a")));
        page.setPageContextsParams(ctx);
        galleon.getContext(reply);
        // Only strings, ints and lists are kept: the Long value, the LinkedHashMap and the 2L in
        // the list are dropped, so the list shrinks from [1, 2L, "a"] to [1, "a"].
        assertEquals(Map.of("s", "kept", "list", List.of(1, "a")), ((WritableMap) replies.get(1)[1]).toHashMap());

        ctx.put("none", null);
        ((List<Object>) ctx.get("list")).add(null);
        galleon.getContext(reply);
        assertNull(replies.get(2)[0]);
        // Null map values and null list items are also dropped, and the reply still has no error.
        assertEquals(Map.of("s", "kept", "list", List.of(1, "a")), ((WritableMap) replies.get(2)[1]).toHashMap());
    }
}
