/*
 * Checks the shared helpers under Robolectric: logger levels and the logger's config from an asset
 * properties file, length-coded stream round trips, setting properties from strings by reflection,
 * posting work to the main looper or a background thread, and local time formatting. Log output is
 * read back from ShadowLog under the "DMLogger" tag by logged(), which also clears it. Each call
 * therefore sees only the lines logged since the previous one. The logger keeps its global level
 * and filters in static state, so the @After method puts them back and no test leaks settings into
 * the next.
 */
package com.priberix.gacommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.os.Looper;

import com.priberix.gacommon.base.DateUtil;
import com.priberix.gacommon.base.GAReflectUtils;
import com.priberix.gacommon.base.LengthCodedInputStream;
import com.priberix.gacommon.base.LengthCodedOutputStream;
import com.priberix.gacommon.base.ThreadUtils;
import com.priberix.gacommon.log.GALog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CommonHelpersTest {
    /**
     * Captured as each test instance is built, before its test changes anything, so
     * restoreLogSettings can return the global level to this value.
     */
    private final int globalLevel = GALog.getGlobalLevel();

    @After
    public void restoreLogSettings() {
        GALog.setGlobalLevel(globalLevel);
        // The filters are private statics with no reset call used here, so they are cleared by
        // reflection. A filter left by logLevelsAndTheDMLogProperties would otherwise drop lines
        // in later tests.
        ReflectionHelpers.setStaticField(GALog.class, "nameFilter", null);
        ReflectionHelpers.setStaticField(GALog.class, "messageFilter", null);
    }

    private static List<String> logged() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DMLogger")) {
            lines.add(item.msg);
        }
        // Clearing after reading keeps earlier lines out of the next call's result.
        ShadowLog.clear();
        return lines;
    }

    /** A context whose assets hold DMLog.properties with the given text. */
    private static Context withLogProperties(String text) throws Exception {
        // A zip laid out like an APK, with the file under assets/, so an AssetManager given this
        // path serves it as an asset.
        File apk = File.createTempFile("dmlog", ".zip", RuntimeEnvironment.getApplication().getCacheDir());
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/DMLog.properties"));
            zip.write(text.getBytes(StandardCharsets.ISO_8859_1));
        }
        // A fresh AssetManager with only this one path, so the properties file read is the one
        // written above.
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        // Only getAssets is replaced; every other call goes to the application context.
        return new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
    }

    @Test
    public void logLevelsAndTheDMLogProperties() throws Exception {
        GALog log = new GALog(CommonHelpersTest.class);
        // The global level is INFO and this logger has no level of its own yet, so debug is
        // dropped and info passes.
        GALog.setGlobalLevel(GALog.LEVEL_INFO);
        ShadowLog.clear();
        log.debug("d");
        log.info("i %d", 1);
        log.setLevel(GALog.LEVEL_ERROR);
        log.warn("w");
        // With ERROR on the logger, warn is dropped. "e %s" has no argument to fill it, so the
        // logged text is "string.format error" instead of the message. The level name is
        // right-aligned in five places, giving "  info" but " error".
        log.error("e %s");
        log.fatal("f");
        String name = CommonHelpersTest.class.getName();
        assertEquals(Arrays.asList("[" + name + "  info] i 1", "[" + name + " error] string.format error",
                "[" + name + " fatal] f"), logged());

        // Configuring from the plain application leaves the global level at INFO, as set above.
        GALog.config(RuntimeEnvironment.getApplication());
        assertEquals(GALog.LEVEL_INFO, GALog.getGlobalLevel());

        // Sets the global level to warn, the name filter to Helpers and the message filter to
        // ^keep.
        GALog.config(withLogProperties("LogLevel=warn\nNameFilter=Helpers\nMessageFilter=^keep\n"));
        assertEquals(GALog.LEVEL_WARN, GALog.getGlobalLevel());
        GALog other = new GALog(GALog.class);
        // A line must clear both the global and the logger's own level, so DEBUG here does not let
        // info through under a global WARN.
        log.setLevel(GALog.LEVEL_DEBUG);
        log.info("keep info");
        log.warn("keep %s", "warn");
        log.error("drop error");
        // "drop error" fails ^keep, and other is named after GALog, which fails the Helpers
        // filter. Only "keep warn" is left.
        other.error("keep other");
        assertEquals(Arrays.asList("[" + name + "  warn] keep warn"), logged());
    }

    @Test
    public void lengthCodedStreamsRoundTripAndACutStreamReadsNull() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        LengthCodedOutputStream out = new LengthCodedOutputStream(bytes);
        // Writes, in order: a null string, an empty string, a text string, an int, a long above
        // the int range, two bytes, and a last string that cut will lose its end of.
        out.writeString(null);
        out.writeString("");
        out.writeString("ticket=tk-42");
        out.writeInt(-7);
        out.writeLong(1L << 40);
        out.writeBytes(new byte[]{1, 2});
        out.writeString("cut");
        byte[] data = bytes.toByteArray();
        // The final byte is dropped, so the last string "cut" is incomplete in this stream.
        LengthCodedInputStream cut = new LengthCodedInputStream(
                new ByteArrayInputStream(Arrays.copyOf(data, data.length - 1)));
        // the same bytes coming one at a time read the same, to the end
        Vector<InputStream> oneByOne = new Vector<>();
        for (byte b : data) {
            oneByOne.add(new ByteArrayInputStream(new byte[]{b}));
        }
        // SequenceInputStream hands out bytes only from its current one-byte stream, so every read
        // gets at most one byte. The reader must keep reading until a field is whole.
        LengthCodedInputStream slow = new LengthCodedInputStream(new SequenceInputStream(oneByOne.elements()));
        for (LengthCodedInputStream in : Arrays.asList(cut, slow)) {
            // Null and empty come back as different values, so the encoding tells them apart.
            assertNull(in.readString());
            assertEquals("", in.readString());
            assertEquals("ticket=tk-42", in.readString());
            assertEquals(-7, in.readInt());
            assertEquals(1L << 40, in.readLong());
            assertTrue(Arrays.equals(new byte[]{1, 2}, in.readBytes()));
        }
        // With a byte missing, cut gives null for the last string, while slow, which has every
        // byte, gives "cut".
        assertNull(cut.readString());
        assertEquals("cut", slow.readString());
    }

    public enum Mode { SLOW, FAST }

    /**
     * Fields of assorted types and access levels, plus a setter that scales its argument, so the
     * test can tell the setter path from the direct field path.
     */
    public static class Target {
        private int count;
        public String title;
        long size;
        public boolean on;
        public Mode mode;
        public double ratio;
        public short level;

        public void setCount(int count) {
            // Times ten marks a set made through the setter: "4" ends up as 40.
            this.count = count * 10;
        }
    }

    @Test
    public void setBasicPropertyValueUsesTheSetterFirstThenTheField() {
        Target target = new Target();
        assertTrue(GAReflectUtils.setBasicPropertyValue(target, "count", "4"));
        assertTrue(GAReflectUtils.setBasicPropertyValue(target, "title", "Orders"));
        // A package-private long beyond the int range, set directly since there is no setter.
        assertTrue(GAReflectUtils.setBasicPropertyValue(target, "size", "5000000000"));
        // "TRUE" in capitals still sets true.
        assertTrue(GAReflectUtils.setBasicPropertyValue(target, "on", "TRUE"));
        assertTrue(GAReflectUtils.setBasicPropertyValue(target, "mode", "FAST"));
        assertTrue(GAReflectUtils.setBasicPropertyValue(target, "ratio", "0.25"));
        assertTrue(GAReflectUtils.setBasicPropertyValue(target, "level", "3"));
        assertEquals(40, target.count);
        assertEquals("Orders", target.title);
        assertEquals(5000000000L, target.size);
        assertTrue(target.on);
        assertSame(Mode.FAST, target.mode);
        assertEquals(0.25, target.ratio, 0);
        assertEquals(3, target.level);
        // An unknown property and a null target both return false.
        assertFalse(GAReflectUtils.setBasicPropertyValue(target, "missing", "1"));
        assertFalse(GAReflectUtils.setBasicPropertyValue(null, "title", "x"));
    }

    @Test
    public void threadUtilsRunOnTheUiThreadLaterOrInTheBackground() throws Exception {
        List<Thread> ran = new ArrayList<>();
        ThreadUtils.postOnUIThread(() -> ran.add(Thread.currentThread()));
        ThreadUtils.postOnUIThread(() -> ran.add(null), 500);
        // Neither task runs until the main looper is idled, not even the one without a delay.
        assertTrue(ran.isEmpty());
        // idle runs only the tasks already due, so only the undelayed one runs, on the main
        // looper's thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(Looper.getMainLooper().getThread()), ran);
        // At 499 ms the 500 ms task is not yet due; one more millisecond brings it due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertEquals(1, ran.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(2, ran.size());

        CountDownLatch done = new CountDownLatch(1);
        // A one-element array lets the lambda hand its thread back to the test.
        Thread[] background = new Thread[1];
        ThreadUtils.postOnBackgroundThread(() -> {
            background[0] = Thread.currentThread();
            done.countDown();
        });
        // Waits at most 10 s for the background task before failing.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertNotSame(Looper.getMainLooper().getThread(), background[0]);
    }

    @Test
    public void formatTimeShowsTheLocalTime() {
        Calendar time = Calendar.getInstance();
        // clear() zeroes every field, milliseconds included, so the instant is exactly
        // 07:08:09.000 in the default time zone. formatTime must use that same zone to print it.
        time.clear();
        time.set(2024, Calendar.MARCH, 5, 7, 8, 9);
        assertEquals("2024-03-05 07:08:09", DateUtil.formatTime(time.getTimeInMillis()));
    }
}
