/*
 * Wraps a LevelDB database named "storage" behind the GAStorageCallback get, set and remove calls.
 * getInstance opens the database into a static field on first use, then returns a lazily created
 * singleton. Every method of that singleton reads and writes the shared handle, so getInstance
 * must have opened it before any other call.
 */
package com.priberix.gastorage;

import android.content.Context;
import android.util.Log;

import im.amomo.leveldb.DBFactory;
import im.amomo.leveldb.LevelDB;

public class GASimpleStorage implements GAStorageCallback {
    private static final String TAG = GASimpleStorage.class.getSimpleName();

    static LevelDB db = null;

    private GASimpleStorage() {
    }

    public static GASimpleStorage getInstance(Context context) {
        // If opening throws, the error is only logged and db stays null; the next getInstance call
        // tries to open it again.
        if (db == null) {
            try {
                db = DBFactory.open(context, "storage");
            } catch (Exception e) {
                Log.d(TAG, "初始化数据库出错：" + e.getMessage());
            }
        }
        return StorageHolder.instance;
    }


    private static class StorageHolder {
        public static GASimpleStorage instance = new GASimpleStorage();
    }

    @Override
    public boolean set(String k, String v) {
        // Null keys or values are skipped with a log line, yet the method returns true either way.
        if(k != null && v != null) {
            Log.d(TAG, " set key = " + k + " ,value = " + v);
            db.put(k, v);
        }else {
            Log.d(TAG, " key ,value 不能为null");
        }
        return true;
    }

    @Override
    public void remove(String k) {
        if (db.exists(k)) {
            Log.d(TAG, "删除 key = "+k);
            db.delete(k);
        }else {
            Log.d(TAG, "删除 key 不存在！");
        }
    }

    @Override
    public String get(String k) {
        // A missing key returns null here, while the KVInterface stores below return an empty
        // string.
        if (db.exists(k)) {
            Log.d(TAG, "get key = "+k+", value = "+db.getString(k)) ;
            return db.getString(k);
        }else {
            Log.d(TAG, "get key 不存在！");
        }
        return null;
    }

    @Override
    public void closeDb() {
    }
}
