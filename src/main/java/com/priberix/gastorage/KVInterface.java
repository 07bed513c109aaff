/*
 * Contract for a string key-value store that reports its entry count and name and can move its
 * entries into another store.
 */
package com.priberix.gastorage;

import com.priberix.gacommon.log.GALog;

public interface KVInterface {
    GALog logger = new GALog(KVInterface.class);

    void saveToKV(String k, String v);

    void removeFromKV(String k);

    String getFromKV(String k);

    void transferTo(KVInterface toData);

    int getKVCount();

    String getKVName();
}
