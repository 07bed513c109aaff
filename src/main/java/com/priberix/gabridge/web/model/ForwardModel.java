/*
 * Plain public fields for a navigator message from the page, filled in by whatever parses the
 * message.
 */
package com.priberix.gabridge.web.model;

import java.util.Map;

/**
 * A navigator message from the page: which handler, and its data.
 */
public class ForwardModel {
    public String handlerName;
    public Data data;

    public static class Data {
        public String url;
        public Map<String, Object> context;
        public String backCount;
        public String param;

        @Override
        public String toString() {
            // String concatenation prints a null field as the text null, so a missing url shows as
            // url='null'.
            return "Data{url='" + url + "', context=" + context + ", backCount='" + backCount + "', param='" + param + "'}";
        }
    }

    @Override
    public String toString() {
        return "ForwardModel{handlerName='" + handlerName + "', data=" + data + "}";
    }
}
