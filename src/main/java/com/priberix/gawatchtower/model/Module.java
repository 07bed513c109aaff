/*
 * Holds a module id and a version as public strings; toString prints both quoted, e.g.
 * Module{module_id='a', version='1'}.
 */
package com.priberix.gawatchtower.model;

public class Module {
    public String module_id; //模块id
    public String version; //模块版本号

    public Module(String module_id, String version) {
        this.module_id = module_id;
        this.version = version;
    }

    @Override
    public String toString() {
        return "Module{" +
            "module_id='" + module_id + '\'' +
            ", version='" + version + '\'' +
            '}';
    }
}
