/*
 * The charts request; the constructor sets every field at once, and Gson writes each public field
 * under its own name, so the field names are the JSON keys.
 */
package com.priberix.gawatchtower.model;

import java.util.List;
import java.util.Map;

/**
 * The charts request, sent as Gson JSON in the form field "param".
 */
public class TowerChartsRequestParams {
    public String uuid;
    public String appType;
    public Map<String, Object> extend;
    public String userId;
    public String venderId;
    public String storeId;
    /**
     * The underscore stays because Gson takes the JSON key from the field name.
     */
    public String app_version;
    public List<Module> modules;
    /**
     * An int, so it is written as a JSON number while the ids are strings.
     */
    public int platform;

    /**
     * Nothing is checked here; with Gson's default settings a null field is left out of the JSON.
     */
    public TowerChartsRequestParams(String uuid, String appType, Map<String, Object> extend, String userId,
                                    String venderId, String storeId, String app_version, List<Module> modules,
                                    int platform) {
        this.uuid = uuid;
        this.appType = appType;
        this.extend = extend;
        this.userId = userId;
        this.venderId = venderId;
        this.storeId = storeId;
        this.app_version = app_version;
        this.modules = modules;
        this.platform = platform;
    }
}
