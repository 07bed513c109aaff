package com.priberix.gastorage;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

/**
 * The app's key-value storage: one instance for the process, backed by the KVInterface that init
 * hands it.
 */
public class GAStorage implements GAStorageCallback {

    private KVInterface kv;

    private GAStorage() {
    }

    public static GAStorage getInstance() {
        return StorageHolder.instance;
    }

    private static class StorageHolder {
        public static GAStorage instance = new GAStorage();
    }

    public void init(KVInterface kvInterface) {
        this.kv = kvInterface;
    }

    @Override
    public boolean set(String k, String v) {
        kv.saveToKV(k, v);
        return true;
    }

    @Override
    public void remove(String k) {
        kv.removeFromKV(k);
    }

    @Override
    public String get(String k) {
        return kv.getFromKV(k);
    }

    /**
     * Parses the stored JSON; null when the key is missing or its value is not JSON of that type.
     */
    public <T> T get(String k, Class<T> type) {
        String value = get(k);
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            return new Gson().fromJson(value, type);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Applies a JSON object of keys to values: strings are stored as they are, other values as
     * JSON, and a null value removes the key.
     */
    public void actionJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        JsonElement element = JsonParser.parseString(json);
        if (!element.isJsonObject()) {
            return;
        }
        JsonObject object = element.getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            JsonElement value = entry.getValue();
            if (value == null || value.isJsonNull()) {
                remove(entry.getKey());
            } else if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) {
                set(entry.getKey(), value.getAsString());
            } else {
                set(entry.getKey(), value.toString());
            }
        }
    }

    @Override
    public void closeDb() {
    }
}
