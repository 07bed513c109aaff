/*
 * Declares a React Native native module that JavaScript reaches under the name "simba". Its
 * methods take config and attribute maps, key and user strings, UTM strings and callbacks as
 * converted by the bridge.
 */
package com.priberix.gabridge.rn;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

public class SimbaModule extends ReactContextBaseJavaModule {
    /**
     * The returned string is the key JavaScript uses on NativeModules, so renaming it breaks every
     * JS caller.
     */
    @Override
    public String getName() {
        return "simba";
    }
    public SimbaModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void staInit(ReadableMap config) {

    }

    @ReactMethod
    public void staConfig(ReadableMap config) {

    }

    @ReactMethod
    public void track(String params, String destName, ReadableMap customEvents,ReadableMap jsonObject) {

    }

    @ReactMethod
    public void setAttrs(ReadableMap attrs, boolean isCover) {

    }

    @ReactMethod
    public void removeAttrs(String key) {

    }

    @ReactMethod
    public void clearAttrs() {

    }

    public void setSys(ReadableMap sys) {

    }

    /**
     * A React Native Callback may be invoked at most once per call.
     */
    @ReactMethod
    public void getSys(Callback callback) {

    }

    @ReactMethod
    public void postData(ReadableMap config) {

    }

    @ReactMethod
    public void bindUser(String mobile) {

    }

    @ReactMethod
    public void unbindUser() {

    }

    @ReactMethod
    public void setMWebUUID(String mUUID) {

    }

    @ReactMethod
    public void setUTM(String mSource, String utmSource) {

    }

    @ReactMethod
    public void setData(ReadableMap attr, boolean isCover) {

    }

    @ReactMethod
    public void getData(String key, Callback callback) {

    }

    @ReactMethod
    public void removeData(String key) {

    }
}
