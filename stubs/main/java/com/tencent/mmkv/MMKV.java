/**
 * Stand-in for Tencent MMKV: a string key-value store kept in memory and written in full to one
 * file under the root directory on every change (temp file, then rename).
 */
package com.tencent.mmkv;

import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class MMKV {
    private static final String TAG = "MMKV";
    private static String rootDir;
    private static MMKVLogLevel logLevel = MMKVLogLevel.LevelInfo;

    private final File file;
    private final Map<String, String> map = new LinkedHashMap<>();

    public interface LibLoader {
        void loadLibrary(String libName);
    }

    /**
     * Sets the root directory and returns it. The loader is not called: this stand-in has no
     * native library to load.
     */
    public static String initialize(String dir, LibLoader loader) {
        new File(dir).mkdirs();
        rootDir = dir;
        return dir;
    }

    public static void setLogLevel(MMKVLogLevel level) {
        logLevel = level;
    }

    /** Returns the default store, loaded from its file under the root directory. */
    public static MMKV defaultMMKV() {
        if (rootDir == null) {
            throw new IllegalStateException("MMKV.initialize() has not been called");
        }
        return new MMKV(new File(rootDir, "mmkv.default"));
    }

    private MMKV(File file) {
        this.file = file;
        if (!file.exists()) {
            return;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            int size = in.readInt();
            for (int i = 0; i < size; i++) {
                map.put(readString(in), readString(in));
            }
        } catch (IOException e) {
            log(MMKVLogLevel.LevelError, "cannot read " + file + ": " + e);
        }
    }

    /** Stores value under key; a null value removes the key. Returns false if it was not saved. */
    public synchronized boolean encode(String key, String value) {
        if (value == null) {
            map.remove(key);
        } else {
            map.put(key, value);
        }
        return save();
    }

    public synchronized String decodeString(String key, String defaultValue) {
        String value = map.get(key);
        return value != null ? value : defaultValue;
    }

    public synchronized void remove(String key) {
        if (map.remove(key) != null) {
            save();
        }
    }

    public synchronized String[] allKeys() {
        return map.keySet().toArray(new String[0]);
    }

    public synchronized long count() {
        return map.size();
    }

    public synchronized void clearAll() {
        map.clear();
        save();
    }

    private boolean save() {
        File tmp = new File(file.getPath() + ".tmp");
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(tmp))) {
            out.writeInt(map.size());
            for (Map.Entry<String, String> entry : map.entrySet()) {
                writeString(out, entry.getKey());
                writeString(out, entry.getValue());
            }
        } catch (IOException e) {
            log(MMKVLogLevel.LevelError, "cannot write " + tmp + ": " + e);
            return false;
        }
        if (!tmp.renameTo(file)) {
            log(MMKVLogLevel.LevelError, "cannot replace " + file);
            return false;
        }
        return true;
    }

    private static String readString(DataInputStream in) throws IOException {
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static void writeString(DataOutputStream out, String s) throws IOException {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    private static void log(MMKVLogLevel level, String message) {
        if (level.compareTo(logLevel) >= 0 && level != MMKVLogLevel.LevelNone) {
            Log.e(TAG, message);
        }
    }
}
