/** Stand-in for amomo's LevelDB wrapper: string keys and values, as UTF-8, over an org.iq80.leveldb DB. */
package im.amomo.leveldb;

import org.iq80.leveldb.DB;

import java.nio.charset.StandardCharsets;

public class LevelDB {
    private final DB db;

    LevelDB(DB db) {
        this.db = db;
    }

    public void put(String key, String value) {
        db.put(bytes(key), bytes(value));
    }

    public boolean exists(String key) {
        return db.get(bytes(key)) != null;
    }

    public void delete(String key) {
        db.delete(bytes(key));
    }

    /** Returns the value stored under key, or null if there is none. */
    public String getString(String key) {
        byte[] value = db.get(bytes(key));
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
