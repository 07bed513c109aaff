/*
 * Forwards each of the six KVInterface calls unchanged to the store given to the constructor, so
 * callers hold one KVInterface while the backing store stays hidden behind it.
 */
package com.priberix.gastorage;

public class KVProxy implements KVInterface{

    private KVInterface kvInterface;

    /**
     * The argument is not checked; if it is null, the first forwarded call throws
     * NullPointerException.
     */
    public KVProxy(KVInterface kvInterface) {
        this.kvInterface = kvInterface;
    }

    @Override
    public void removeFromKV(String k) {
        kvInterface.removeFromKV(k);
    }

    @Override
    public void saveToKV(String k, String v) {
        kvInterface.saveToKV(k, v);
    }

    @Override
    public String getFromKV(String k) {
        return kvInterface.getFromKV(k);
    }

    @Override
    public void transferTo(KVInterface toData) {
        kvInterface.transferTo(toData);
    }

    @Override
    public int getKVCount() {
        return kvInterface.getKVCount();
    }

    @Override
    public String getKVName() {
        return kvInterface.getKVName();
    }
}
