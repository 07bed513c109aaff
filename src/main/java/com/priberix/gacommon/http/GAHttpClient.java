package com.priberix.gacommon.http;

import okhttp3.OkHttpClient;

/**
 * One OkHttpClient for the whole process, so connections and threads are shared.
 */
public class GAHttpClient {
    private static final OkHttpClient client = new OkHttpClient();

    public static OkHttpClient getOkHttpClient() {
        return client;
    }
}
