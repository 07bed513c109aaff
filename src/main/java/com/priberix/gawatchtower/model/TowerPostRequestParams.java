package com.priberix.gawatchtower.model;

import java.util.List;
import java.util.Map;

/**
 * The report of unzipped modules, sent as Gson JSON in the form field "param".
 */
public class TowerPostRequestParams {
    public String uuid;
    public String appType;
    public Map<String, Object> extend;
    public String app_version;
    public List<Module> modules;

    public TowerPostRequestParams(String uuid, String appType, Map<String, Object> extend, String app_version,
                                  List<Module> modules) {
        this.uuid = uuid;
        this.appType = appType;
        this.extend = extend;
        this.app_version = app_version;
        this.modules = modules;
    }
}
