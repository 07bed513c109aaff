/*
 * Runs the resource updater end to end under Robolectric against a local TowerServer. Each test
 * fills a temporary folder with source descriptors and files, serves it through
 * TestHost.startTower, and launches MainActivity through start. It then inspects the source dir,
 * the local charts.json, and the requests, charts parameters and reports the server recorded.
 * TestHost.awaitUpdate is the sync point after every launch, restart or executUpdate call, so
 * assertions only run once queued work has drained. The tower field lives for one test: start only
 * creates it when null, so later runs in the same test reach the same server.
 */
package com.priberix.dmallos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.google.gson.Gson;
import com.priberix.dmallos.util.AndroidUtil;
import com.priberix.gabridge.jsengine.JSEngineHelper;
import com.priberix.gabridge.web.WebViewClientImp;
import com.priberix.gacommon.base.ResourcePath;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.gastorage.GAStorage;
import com.priberix.gawatchtower.model.UpdateInfoModel;
import com.priberix.gawatchtower.update.DownloadTask;
import com.priberix.gawatchtower.update.UpdateHelper;
import com.priberix.gawatchtower.update.UpdatePollUtil;
import com.priberix.gawatchtower.update.UpdateService;
import com.priberix.stubs.TowerServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/** The resource updater, started as the app starts it, against the tower stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ResourceUpdateTest {
    /**
     * Unzip time that anUnzipTimeInTheFutureWaits expects the updater to treat as not yet reached;
     * the test later finds this text in the stored chart and replaces it with "0".
     */
    private static final String LATER = "4102444800000";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Null until start or a test assigns it, which is why stopTower checks before stopping.
     */
    private TowerServer tower;

    @After
    public void stopTower() throws Exception {
        // Drains the updater's executor, the download handler and pending HTTP calls first, so
        // nothing is still talking to the server when it stops.
        TestHost.awaitUpdate();
        if (tower != null) {
            tower.stop();
        }
    }

    @Test
    public void startBringsTheTowersSourcesIntoTheApp() throws Exception {
        GAStorage storage = GAStorage.getInstance();
        // These stored values feed the charts request body asserted below: userId and venderId
        // come from user, storeId from the store info, extend from lighthouse.
        storage.set("user", "{\"token\":\"tk\",\"userInfo\":{\"userId\":7,\"venderId\":15}}");
        storage.set("com.priberix.sss.storeInfo", "{\"id\":301}");
        storage.set("lighthouse", "{\"gray\":\"b\"}");
        // An app version different from the running one, so the run wipes the source dir and the
        // stale page goes.
        storage.set("update_version_key", "0.9");
        File stale = write(new File(sourceDir(), "h5/old/index.html"), "old");
        File sample = new File("stubs/test/tower-sample");

        start(sample);

        // uuid is read back from storage rather than fixed, because the updater stores it itself;
        // the numeric ids are sent as strings, and platform as a number.
        assertEquals("{\"uuid\":\"" + storage.get(ResourcePath.LIGHTOUSE_UUID_KEY) + "\",\"appType\":\"4\","
                + "\"extend\":{\"lighthouse\":{\"gray\":\"b\"}},\"userId\":\"7\",\"venderId\":\"15\","
                + "\"storeId\":\"301\",\"app_version\":\"1.0.0\",\"platform\":1}", tower.chartsParams.get(0));
        assertFalse("a new app version wipes the source dir", stale.exists());
        assertEquals(read(new File(sample, "store/index.html")), read(new File(sourceDir(), "h5/store/index.html")));
        assertEquals(read(new File(sample, "json/galleon/pixie/pixie.js")),
                read(new File(ResourcePath.getPixieJsPath(RuntimeEnvironment.getApplication()))));
        // The pixie.js copied from the sample was also loaded into the JS engine, so its
        // window.pixie.from is readable.
        assertEquals("tower", JSEngineHelper.getJSEngine().evaluateMethodScript("window.pixie.from"));
        assertEquals(Collections.singletonMap("https://partner.shop.example/old-orders",
                "https://partner.shop.example/os/orders"), GANavigator.getRedirectRegistry());
        assertEquals(Collections.singletonMap("static.shop.example", "h5/store"),
                ReflectionHelpers.getStaticField(WebViewClientImp.class, "mhostconfigMap"));
        assertEquals("resources of the sample tower", storage.get("tower_notice"));
        // 1 is the flag left by a successful charts reply; the failure test covers -1 and 0.
        assertEquals(1, UpdateHelper.controlDownloadChartsFlag.get());
        // Both module ids must appear inside one report body.
        assertTrue(tower.reports.toString(), tower.reports.stream().anyMatch(r -> r.contains("\"module_id\":\"101\"")
                && r.contains("\"module_id\":\"102\"")));
        // the store module has block 1: the blocking dialog showed while it loaded, and closed
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProgressDialog);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aZipThatDoesNotMatchItsVersionIsDeletedAndNothingUnzipped() throws Exception {
        File folder = tmp.newFolder();
        write(new File(folder, "store/index.html"), "<p>changed</p>");
        // the charts request fails, so no merge rewrites the local chart while the download runs
        write(new File(folder, "broken.source.json"), "[]");
        // Started here rather than through start, because the chart below needs tower.base() for
        // its link before the app runs.
        tower = TestHost.startTower(folder);
        // Keeps the source dir so the chart written next survives into the run.
        keepSourceDir();
        // a chart from an earlier run, whose zip has changed on the tower since
        write(new File(sourceDir(), "charts.json"), "{\"sources\":{\"list\":[{\"id\":\"5\",\"name\":\"store\","
                + "\"type\":1,\"dir\":\"store\",\"delPath\":\"store\",\"version\":\"0123456789abcdef0123456789abcdef\","
                + "\"link\":\"" + tower.base() + "/sources/store.zip\",\"setting\":{\"update\":{\"block\":0},"
                + "\"unzip\":{\"time\":\"0\",\"type\":0,\"deleteOrigin\":1}}}]}}");

        start(folder);

        assertTrue(tower.requests.contains("GET /sources/store.zip"));
        // The downloaded zip fails its version check, so it is deleted, nothing lands under h5,
        // and isDownload stays false.
        assertFalse(new File(sourceDir(), "zip/store.zip").exists());
        assertFalse(new File(sourceDir(), "h5/store").exists());
        assertFalse(chart("5").isDownload);
    }

    @Test
    public void aDownloadThatIsNotAZipIsDeletedAndNotReportedAsInstalled() throws Exception {
        File folder = tmp.newFolder();
        // The descriptor lists no files; bad.zip is then written as plain text, so the download
        // cannot be read as a zip.
        source(folder, "bad", "9", 1, "bad", "bad", "0");
        write(new File(folder, "bad.zip"), "not a zip");
        keepSourceDir();

        start(folder);

        assertTrue(tower.requests.contains("GET /sources/bad.zip"));
        assertFalse(new File(sourceDir(), "zip/bad.zip").exists());
        assertFalse(chart("9").isDownload);
        assertFalse(chart("9").getSetting().getUnzip().isUnzip());
        // No install of the bad source is reported, so the reports list stays empty.
        assertTrue(tower.reports.toString(), tower.reports.isEmpty());
    }

    @Test
    public void aDirOrDelPathLeavingTheModuleDirIsRefused() throws Exception {
        File folder = tmp.newFolder();
        // delPath "../json" points outside the module dir of "del".
        source(folder, "del", "1", 1, "del", "../json", "0", "y.html", "y");
        // dir "../h5" points outside the module dir of "out".
        source(folder, "out", "2", 2, "../h5", "out", "0", "x.html", "x");
        keepSourceDir();
        // Files that an escaping delete or unzip would reach; both must be untouched afterwards.
        write(new File(sourceDir(), "h5/keep.html"), "keep");
        File keep = write(new File(sourceDir(), "json/keep.json"), "{}");

        start(folder);

        assertTrue(tower.requests.containsAll(List.of("GET /sources/del.zip", "GET /sources/out.zip")));
        assertTrue(keep.exists());
        assertFalse(new File(sourceDir(), "h5/x.html").exists());
        assertFalse(new File(sourceDir(), "h5/del").exists());
        assertFalse(new File(sourceDir(), "zip/out.zip").exists());
        assertFalse(chart("2").isDownload);
    }

    @Test
    public void anUnzipTimeInTheFutureWaits() throws Exception {
        File folder = tmp.newFolder();
        source(folder, "later", "1", 1, "later", "later", LATER, "index.html", "later");

        start(folder);

        // The zip is downloaded and kept, and isDownload is true, but the unzip waits for its
        // time.
        assertTrue(new File(sourceDir(), "zip/later.zip").exists());
        assertFalse(new File(sourceDir(), "h5/later").exists());
        assertTrue(chart("1").isDownload);
        assertFalse(chart("1").getSetting().getUnzip().isUnzip());

        // its time comes: the next run unzips the zip it kept
        File charts = new File(ResourcePath.getChartsPath(RuntimeEnvironment.getApplication()));
        // Rewriting the time to "0" in the stored chart makes the kept zip due on the next run.
        write(charts, read(charts).replace(LATER, "0"));
        tower.requests.clear();
        MainActivity.executUpdate(0);
        TestHost.awaitUpdate();
        assertEquals("later", read(new File(sourceDir(), "h5/later/index.html")));
        // The second run unzips the kept zip without fetching it again.
        assertFalse(tower.requests.contains("GET /sources/later.zip"));
    }

    @Test
    public void aSourceThatTheLocalAndTheTowersChartsBothListIsDownloadedOnce() throws Exception {
        File folder = tmp.newFolder();
        source(folder, "page", "1", 1, "page", "page", "0", "index.html", "page");
        start(folder);
        File charts = new File(ResourcePath.getChartsPath(RuntimeEnvironment.getApplication()));
        // Marking the source as not downloaded makes the local chart queue it too, alongside the
        // tower's chart.
        write(charts, read(charts).replace("\"isDownload\":true", "\"isDownload\":false"));
        // downloads wait until the run has queued it from both charts
        CountDownLatch queued = new CountDownLatch(1);
        // The download handler is blocked by a task waiting on the latch, so no queued download
        // can start before both charts have been processed.
        Handler downloads = ReflectionHelpers.getStaticField(DownloadTask.class, "handler");
        downloads.post(() -> {
            try {
                queued.await(60, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
        });
        tower.requests.clear();
        MainActivity.executUpdate(0);
        ExecutorService run = ReflectionHelpers.getStaticField(UpdateHelper.class, "mExecutorService");
        // An empty task through the update executor returns only after the charts task ahead of
        // it, so every download is queued by then.
        run.submit(() -> { }).get(60, TimeUnit.SECONDS);
        queued.countDown();
        TestHost.awaitUpdate();
        // Exactly one GET means the duplicate queue entry was dropped.
        assertEquals(List.of("GET /sources/page.zip"), tower.requests.stream().filter(r -> r.startsWith("GET")).collect(Collectors.toList()));
    }

    @Test
    public void mergeKeepsReplacesAndAddsSourcesByIdTypeAndVersion() throws Exception {
        File folder = tmp.newFolder();
        source(folder, "a", "1", 2, "a", "a", "0", "a.json", "{}");
        source(folder, "b", "2", 1, "b", "b", "0", "index.html", "b1");
        source(folder, "c", "3", 1, "c", "c", "0", "index.html", "c");
        start(folder);
        String oldB = chart("2").getVersion();

        // c disappears from the tower, b's content changes (new version) and d is new; a stays the
        // same.
        new File(folder, "c.source.json").delete();
        write(new File(folder, "b/index.html"), "b2");
        source(folder, "d", "4", 1, "d", "d", "0", "index.html", "d");
        tower.requests.clear();
        MainActivity.executUpdate(0);
        TestHost.awaitUpdate();

        Set<String> downloads = tower.requests.stream().filter(r -> r.startsWith("GET")).collect(Collectors.toSet());
        // Only the changed b and the new d are fetched; unchanged a is kept as it is.
        assertEquals(Set.of("GET /sources/b.zip", "GET /sources/d.zip"), downloads);
        Set<String> ids = new HashSet<>();
        for (UpdateInfoModel.Sources.SourceModel source : charts().getSources().getList()) {
            ids.add(source.getId());
            assertTrue(source.getId(), source.getSetting().getUnzip().isUnzip());
        }
        // Id 3 is still in the local chart after the tower dropped it, so the merge keeps local
        // sources the tower no longer lists.
        assertEquals(Set.of("1", "2", "3", "4"), ids);
        assertFalse(oldB.equals(chart("2").getVersion()));
        assertEquals("b2", read(new File(sourceDir(), "h5/b/index.html")));
        assertEquals("d", read(new File(sourceDir(), "h5/d/index.html")));
    }

    @Test
    public void aFailedChartsReplySetsTheFlagToMinusOneAndOnRestartRerunsOnlyWhenNoneIsUnderWay() throws Exception {
        File folder = tmp.newFolder();
        // The server cannot read this descriptor, so the charts request fails with a 500.
        File descriptor = write(new File(folder, "page.source.json"), "{ not json");
        ActivityController<MainActivity> app = start(folder);
        assertEquals("500 from the tower", -1, UpdateHelper.controlDownloadChartsFlag.get());

        // Empties the process list the ActivityManager shadow returns, the state the restarts
        // below run under.
        shadowOf(systemService(Context.ACTIVITY_SERVICE, ActivityManager.class)).setProcesses(new ArrayList<>());
        // Readable by the server, but with type "h5" as a string the reply cannot be parsed by the
        // app.
        write(descriptor, "{\"id\":\"1\",\"name\":\"page\",\"type\":\"h5\"}");
        write(new File(folder, "page/index.html"), "page");
        restart(app);
        // Each restart reran the charts request while the flag was -1, and again at 1 (count 4).
        assertEquals(2, tower.chartsParams.size());
        assertEquals("a reply that cannot be parsed", -1, UpdateHelper.controlDownloadChartsFlag.get());

        source(folder, "page", "1", 1, "page", "page", "0", "index.html", "page");
        restart(app);
        assertEquals(3, tower.chartsParams.size());
        assertEquals(1, UpdateHelper.controlDownloadChartsFlag.get());
        restart(app);
        assertEquals(4, tower.chartsParams.size());

        // 0 marks an update under way, so the next restart must not request the charts.
        UpdateHelper.controlDownloadChartsFlag.set(0);
        restart(app);
        assertEquals("no rerun while an update is under way", 4, tower.chartsParams.size());
    }

    @Test
    public void pollingStartsUpdateServiceAndAPollRunsTheUpdate() throws Exception {
        File folder = tmp.newFolder();
        // timeInterval 60 becomes the alarm's interval in milliseconds, 60 × 1000 = 60_000.
        write(new File(folder, "tower.json"), "{\"setting\":{\"time\":0,\"timeInterval\":60}}");
        // unzip block 1 makes the unzip show the blocking dialog checked at the end.
        write(new File(folder, "page.source.json"), "{\"id\":\"1\",\"name\":\"page\",\"type\":1,\"dir\":\"page\","
                + "\"unzip\":{\"block\":1,\"time\":\"0\",\"type\":0,\"unzipMethod\":0,\"deleteOrigin\":1}}");
        write(new File(folder, "page/index.html"), "v1");
        start(folder);

        Application context = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf(systemService(Context.ALARM_SERVICE, AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(60_000, alarm.interval);
        // Changed before the poll, so "v2" in the source dir proves the poll ran a fresh update.
        write(new File(folder, "page/index.html"), "v2");
        // The alarm starts UpdateService; its intent is taken from the started services and
        // replayed below.
        alarms.fireAlarm(alarm);
        Intent poll = shadowOf(context).getNextStartedService();
        assertEquals(UpdateService.class.getName(), poll.getComponent().getClassName());

        // the service now runs: a poll with the same interval leaves the alarm as it is (here: none)
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(context, UpdateService.class);
        shadowOf(systemService(Context.ACTIVITY_SERVICE, ActivityManager.class)).setServices(List.of(running));
        UpdatePollUtil.stopPollingService(context, UpdateService.class);
        // Delivers the poll to the service as the system would start it.
        Robolectric.buildService(UpdateService.class, poll).create().startCommand(0, 1);
        TestHost.awaitUpdate();

        assertEquals("v2", read(new File(sourceDir(), "h5/page/index.html")));
        assertFalse("the unzip's blocking dialog closed", ShadowDialog.getLatestDialog().isShowing());
        assertNull(alarms.peekNextScheduledAlarm());
    }

    /**
     * Launches MainActivity through create, start and resume, then waits for the update it
     * triggers; the tower is only started on the first call.
     */
    private ActivityController<MainActivity> start(File folder) throws Exception {
        if (tower == null) {
            tower = TestHost.startTower(folder);
        }
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        TestHost.awaitUpdate();
        return app;
    }

    /** To the background and back: onStop, then onRestart. */
    private static void restart(ActivityController<MainActivity> app) throws Exception {
        // pause and stop before restart and resume, the order Android uses, so the restart path
        // runs.
        app.pause().stop();
        app.restart().resume();
        TestHost.awaitUpdate();
    }

    /** The update leaves the source dir as it is when the app version is the one stored. */
    private static void keepSourceDir() {
        // With the stored version equal to the running app's, the update does not wipe the source
        // dir.
        GAStorage.getInstance().set(UpdateHelper.UPDATE_VERSION_KEY, AndroidUtil.getAppVersionName());
    }

    /** A source in the tower's folder: its descriptor and its files (path, text, ...). */
    private static void source(File folder, String name, String id, int type, String dir, String delPath,
                               String time, String... files) throws IOException {
        // Example: source(folder, "page", "1", 1, "page", "page", "0", "index.html", "page")
        // writes page.source.json and page/index.html holding "page".
        write(new File(folder, name + ".source.json"), "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"type\":"
                + type + ",\"dir\":\"" + dir + "\",\"delPath\":\"" + delPath + "\",\"block\":0,\"unzip\":{\"block\":0,"
                + "\"time\":\"" + time + "\",\"type\":0,\"unzipMethod\":0,\"deleteOrigin\":1}}");
        // files must come as path and text pairs; an odd count throws
        // ArrayIndexOutOfBoundsException at the last path.
        for (int i = 0; i < files.length; i += 2) {
            write(new File(folder, name + "/" + files[i]), files[i + 1]);
        }
    }

    private static <T> T systemService(String name, Class<T> type) {
        // type.cast throws ClassCastException if the service is not of the requested type.
        return type.cast(RuntimeEnvironment.getApplication().getSystemService(name));
    }

    private static File sourceDir() {
        return new File(ResourcePath.getSourceDirPath(RuntimeEnvironment.getApplication()));
    }

    private static UpdateInfoModel charts() throws IOException {
        return new Gson().fromJson(read(new File(sourceDir(), "charts.json")), UpdateInfoModel.class);
    }

    /**
     * Linear search of the local chart by id; fails the test with AssertionError when the id is
     * missing.
     */
    private static UpdateInfoModel.Sources.SourceModel chart(String id) throws IOException {
        for (UpdateInfoModel.Sources.SourceModel source : charts().getSources().getList()) {
            if (id.equals(source.getId())) {
                return source;
            }
        }
        throw new AssertionError("no source " + id + " in the local chart");
    }

    private static File write(File file, String text) throws IOException {
        // Creates missing parent dirs; an existing file is overwritten.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
