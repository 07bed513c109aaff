/*
 * Plain data holder for a push message: a numeric type, a name, four store-related identifiers and
 * a map of extra string parameters. toString prints every field for logging.
 */
package com.priberix.dmallos.model;

import java.util.HashMap;

public class PushBean implements INoConfuse {
    public int type;
    public String name;

    public String shopId;
    public String areaCode;
    public String venderId;
    public String storeId;
    /**
     * Printed through HashMap's own toString, so the order of entries in the log is not fixed.
     */
    public HashMap<String, String> params;

    @Override
    public String toString() {
        return "PushBean{" +
                "type=" + type +
                ", name='" + name + '\'' +
                ", shopId='" + shopId + '\'' +
                ", areaCode='" + areaCode + '\'' +
                ", venderId='" + venderId + '\'' +
                ", storeId='" + storeId + '\'' +
                ", params=" + params +
                '}';
    }
}
