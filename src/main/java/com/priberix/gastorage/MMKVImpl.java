/*
 * Implements KVInterface on the default MMKV instance. The constructor initializes MMKV in an mmkv
 * folder under the app's files directory and loads its native library through ReLinker, so an
 * instance must be built before any other call. Missing keys read as an empty string.
 */
package com.priberix.gastorage;

import android.content.Context;

import com.getkeepsafe.relinker.ReLinker;
import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVLogLevel;

public class MMKVImpl implements KVInterface {

    private MMKV kv;

    public MMKVImpl(Context context) {
        String rootDir = MMKV.initialize(context.getFilesDir().getAbsolutePath() + "/mmkv", new MMKV.LibLoader() {
            @Override
            public void loadLibrary(String libName) {
                ReLinker.loadLibrary(context, libName);
            }
        });
        MMKV.setLogLevel(MMKVLogLevel.LevelInfo);
        logger.debug("mmkv root: " + rootDir);
        kv = MMKV.defaultMMKV();
    }

    public void removeFromKV(String k) {

        kv.remove(k);
    }

    @Override
    public void saveToKV(String k, String v) {

        kv.encode(k, v);
    }

    @Override
    public String getFromKV(String k) {
        return kv.decodeString(k,"");
    }

    @Override
    public void transferTo(KVInterface toData) {
        // Same guard as the LitePal store: a target with the same simple class name is skipped.
        if (toData == null || getKVName().equalsIgnoreCase(toData.getKVName())) {
            return;
        }
        String[] keys = kv.allKeys();
        // Each value is read back with an empty-string default; clearAll then empties this store
        // once the copy is done.
        if (keys != null) {

            logger.debug("needUpgrade start " + getKVName() + " size: " + kv.count());
            for (String key : keys) {
                toData.saveToKV(key, kv.decodeString(key,""));
            }
            logger.debug("needUpgrade end " + toData.getKVName() + " size : " + toData.getKVCount());
            kv.clearAll();
        }
    }

    @Override
    public int getKVCount() {
        // MMKV returns a long; the cast keeps the value intact for counts up to Integer.MAX_VALUE.
        return (int) kv.count();
    }

    @Override
    public String getKVName() {
        return getClass().getSimpleName();
    }
}
