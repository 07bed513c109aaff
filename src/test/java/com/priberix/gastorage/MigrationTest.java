/*
 * Starts the app through an Application whose onCreate first writes a version 1 SQLite file with a
 * GAStorageModel table holding two rows, then runs the normal startup. The test checks that
 * GAStorage returns the old values and that the old table is left empty. It also checks that a
 * second onCreate neither brings an old value back over a newer one nor leaves rows behind.
 */
package com.priberix.gastorage;

import static org.junit.Assert.assertEquals;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.priberix.dmallos.PriberixMiniOSApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/** An install whose key-value rows are still in the version 1 LitePal database. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MigrationTest.OldInstallApplication.class)
public class MigrationTest {

    /** The app, started over a version 1 database that the old version left behind. */
    public static class OldInstallApplication extends PriberixMiniOSApplication {
        @Override
        public void onCreate() {
            // The file is seeded only while it is absent, so the test's second app.onCreate does
            // not write the old rows again.
            File file = getDatabasePath("gastorage.db");
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                // try-with-resources closes this connection before super.onCreate opens the same
                // file.
                try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null)) {
                    db.execSQL("create table GAStorageModel (id integer primary key autoincrement, key text, value text)");
                    // One statement with four bound values inserts both rows.
                    db.execSQL("insert into GAStorageModel (key, value) values (?, ?), (?, ?)",
                            new Object[]{"user", "{\"token\":\"old\"}", "lighthouse", "on"});
                    // The version is stamped as 1.
                    db.setVersion(1);
                }
            }
            super.onCreate();
        }
    }

    /**
     * Opens the file read-only and counts the table's rows. This needs the table to still exist,
     * because queryNumEntries on a missing table fails.
     */
    private long rowsLeft(File file) {
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
            return DatabaseUtils.queryNumEntries(db, "GAStorageModel");
        }
    }

    @Test
    public void theOldRowsMoveToTheNewStoreOnce() {
        PriberixMiniOSApplication app = (PriberixMiniOSApplication) RuntimeEnvironment.getApplication();
        File file = app.getDatabasePath("gastorage.db");
        GAStorage storage = GAStorage.getInstance();
        assertEquals("{\"token\":\"old\"}", storage.get("user"));
        assertEquals("on", storage.get("lighthouse"));
        assertEquals(0, rowsLeft(file));

        // If the old rows moved again on the second onCreate, "on" would replace "off"; the assert
        // below shows they do not.
        storage.set("lighthouse", "off");
        app.onCreate();
        assertEquals("off", storage.get("lighthouse"));
        assertEquals("{\"token\":\"old\"}", storage.get("user"));
        assertEquals(0, rowsLeft(file));
    }
}
