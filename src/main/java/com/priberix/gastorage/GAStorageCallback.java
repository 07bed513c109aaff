package com.priberix.gastorage;

/**
 * String key-value storage as the bridges see it.
 */
public interface GAStorageCallback {
    boolean set(String k, String v);

    void remove(String k);

    String get(String k);

    void closeDb();
}
