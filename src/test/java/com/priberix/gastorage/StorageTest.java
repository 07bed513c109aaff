/*
 * Uses the GAStorage singleton as the app's startup leaves it, and simulates a restart by calling
 * onCreate again over the same files. The tests cover values across a restart, typed JSON reads
 * into Stores, actionJson, and transfers between MMKVImpl and LitepalKVImpl, including a transfer
 * to the same store and one from a dropped table. They also round-trip GASimpleStorage, KVProxy
 * and UpdateStorage.
 */
package com.priberix.gastorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.priberix.dmallos.model.Stores;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's storage as PriberixMiniOSApplication sets it up (Robolectric starts it per test). */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    /**
     * These fields are set for each test instance, after Robolectric has created the app for that
     * test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final GAStorage storage = GAStorage.getInstance();

    /** A restart of the app: its onCreate again over the same files. */
    private void restart() {
        app.onCreate();
    }

    @Test
    public void valuesSetThroughGAStorageSurviveARestart() {
        storage.set("user", "{\"token\":\"tk-1\"}");
        storage.set("gone", "soon");
        storage.remove("gone");
        restart();
        assertEquals("{\"token\":\"tk-1\"}", storage.get("user"));
        // A removed key reads as an empty string, not null.
        assertEquals("", storage.get("gone"));
    }

    @Test
    public void jsonReadsAndTheTowersStorageAction() {
        storage.set("store", "{\"id\":301,\"storeName\":\"North\"}");
        // Truncated JSON: the typed get returns null for it, the same as for a missing key.
        storage.set("broken", "{\"id\":");
        storage.set("old", "x");
        assertEquals(301, storage.get("store", Stores.class).id);
        assertNull(storage.get("missing", Stores.class));
        assertNull(storage.get("broken", Stores.class));

        // Strings are stored as they are, the object is stored as its JSON, the number 3 as "3",
        // and null removes "old", which then reads as "".
        storage.actionJson("{\"token\":\"t-9\",\"store\":{\"id\":7},\"n\":3,\"old\":null}");
        assertEquals("t-9", storage.get("token"));
        assertEquals(7, storage.get("store", Stores.class).id);
        assertEquals("3", storage.get("n"));
        assertEquals("", storage.get("old"));
    }

    @Test
    public void transferToTheSameStoreDoesNothingAndAFailedQueryCountsZero() {
        storage.set("kept", "1");
        MMKVImpl mmkv = new MMKVImpl(app);
        // Transferring MMKV onto a proxy over another MMKV for the same app loses nothing; "kept"
        // is still there after the restart.
        mmkv.transferTo(new KVProxy(new MMKVImpl(app)));
        restart();
        assertEquals("1", storage.get("kept"));

        LitepalKVImpl litepal = new LitepalKVImpl();
        // Two saves under one key leave one row, and the last value wins.
        litepal.saveToKV("row", "a");
        litepal.saveToKV("row", "b");
        // Transferring to another LitepalKVImpl leaves litepal with its single row and its value.
        litepal.transferTo(new LitepalKVImpl());
        assertEquals(1, litepal.getKVCount());
        assertEquals("b", litepal.getFromKV("row"));
        assertEquals("", litepal.getFromKV("none"));

        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("gastorage.db").getPath(),
                null, SQLiteDatabase.OPEN_READWRITE)) {
            // Dropping the table makes every later query fail. The count then reads 0, a get reads
            // "", and the transfer moves nothing.
            db.execSQL("drop table GAStorageModel");
        }
        assertEquals(0, litepal.getKVCount());
        assertEquals("", litepal.getFromKV("row"));
        litepal.transferTo(mmkv);
        assertEquals("", storage.get("row"));
    }

    @Test
    public void simpleStorageProxyAndUpdateStorageRoundTrips() {
        GASimpleStorage simple = GASimpleStorage.getInstance(app);
        // set returns true. A second remove of a missing key does no harm, and a null value reads
        // back as null.
        assertTrue(simple.set("k", "v"));
        assertEquals("v", simple.get("k"));
        simple.remove("k");
        assertNull(simple.get("k"));
        simple.remove("k");
        assertTrue(simple.set("k", null));
        assertNull(simple.get("k"));

        KVProxy proxy = new KVProxy(new MMKVImpl(app));
        proxy.saveToKV("p", "q");
        assertEquals("q", proxy.getFromKV("p"));
        proxy.removeFromKV("p");
        // A key removed through KVProxy reads as "".
        assertEquals("", proxy.getFromKV("p"));

        UpdateStorage update = UpdateStorage.getInstance(app);
        // Unset keys read false and 0. The values written below are read back through fresh
        // getInstance calls.
        assertFalse(update.getBoolean("UpdateRollKey"));
        assertEquals(0, update.getLong("UpdateRollTimeKey"));
        update.setBoolean("UpdateRollKey", true);
        update.setLong("UpdateRollTimeKey", 90L);
        assertTrue(UpdateStorage.getInstance(app).getBoolean("UpdateRollKey"));
        assertEquals(90L, UpdateStorage.getInstance(app).getLong("UpdateRollTimeKey"));
    }
}
