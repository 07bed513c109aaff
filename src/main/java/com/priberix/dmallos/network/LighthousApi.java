/*
 * Holds the tower service base URL, computed by getApi once when the class loads.
 */
package com.priberix.dmallos.network;

public class LighthousApi {

    public static String towerApi = getApi();

    public static String getApi() {
        return "https://tower-api.example";
    }
}
