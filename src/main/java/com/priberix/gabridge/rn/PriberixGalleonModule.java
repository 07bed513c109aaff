/*
 * React Native module, registered as galleon, that lets JavaScript reach native storage, the page
 * navigator and reflective service calls. Storage calls go to a shared GAStorageCallback taken
 * from GAStorage by the first constructor. Navigation calls go to the static mNavigator, which
 * setNavigator must fill before any JS navigation call, while setContext and getContext act on the
 * top page from GANavigator.getInstance(). Methods that return data answer through a callback,
 * with (null, value) on success and (message, null) on failure. Context maps from JS are turned
 * into HashMaps for the navigator, and page context going back to JS is rebuilt as a WritableMap.
 */
package com.priberix.gabridge.rn;

import com.priberix.gabridge.page.Page;
import com.priberix.gacommon.log.GALog;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.gastorage.GAStorage;
import com.priberix.gastorage.GAStorageCallback;
import com.priberix.run.GARun;
import com.priberix.run.IResult;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class PriberixGalleonModule extends ReactContextBaseJavaModule {

    private static GALog logger = new GALog(PriberixGalleonModule.class);

    /**
     * Static, so every module instance shares one storage; only the first constructor assigns it.
     */
    private static GAStorageCallback mStorageCallback;
    /**
     * Public and static; setNavigator fills it only while it is still null, so the first navigator
     * given is kept and later ones are ignored.
     */
    public static GANavigator mNavigator;

    public ReactApplicationContext mReactContext;

    @Override
    public String getName() {
        // JavaScript finds this module in NativeModules under this name.
        return "galleon";
    }

    public PriberixGalleonModule(ReactApplicationContext reactContext) {
        super(reactContext);

        mReactContext = reactContext;

        if (mStorageCallback == null) {
            mStorageCallback = GAStorage.getInstance();
        }
    }

    @ReactMethod
    public void set(String key, String value) {
        logger.debug("RN 调用 Native Storage set() " + key + ":" + value);
        // The value is written straight to the shared storage, and no reply goes back to JS.
        mStorageCallback.set(key, value);
    }

    @ReactMethod
    public void setContext(ReadableMap map) {
        logger.debug("RN 调用 Native Storage setContext()");
        ReadableNativeMap ctxMap = (ReadableNativeMap) map;
        if (ctxMap != null) {
            Page currentPage = (Page)GANavigator.getInstance().getTopPage();
            // The JS map replaces the top page's whole context map instead of being merged into
            // it.
            currentPage.setPageContextsParams(ctxMap.toHashMap());
        }
    }

    @ReactMethod
    public void get(String key, Callback callback) {
        logger.debug("RN 调用 Native Storage get() " + key);
        try {
            // The stored value is sent as the second argument; if the lookup throws, the exception
            // message is sent first instead.
            callback.invoke(null, mStorageCallback.get(key));
        } catch (Exception e) {
            callback.invoke(e.getMessage(), null);
        }
    }

    @ReactMethod
    public void getContext(Callback callback) {
        logger.debug("RN 调用 Native Storage getContext()");
        try {
            Page currentPage = (Page)GANavigator.getInstance().getTopPage();
            Map<String, Object> m = currentPage.getPageContextsParams();
            // A page whose context map was set to null answers (null, null), with no error.
            if (m == null) {
                callback.invoke(null, null);
            } else {
                WritableMap writeableMap = switchMapToWriteable(m);
                logger.debug("返回context给RN：" + writeableMap.toString());
                callback.invoke(null, writeableMap);
            }
        } catch (Exception e) {
            callback.invoke(e.getMessage(), null);
        }
    }

    /**
     * Rebuilds a page context map in bridge form; getContext uses it, and it also calls itself for
     * nested maps.
     */
    private WritableMap switchMapToWriteable(Map<String, Object> mapObj) {
        WritableMap writeableMap = Arguments.createMap();

        // Values are matched by exact runtime class name; a null or any other type, such as Long
        // or a LinkedHashMap, is dropped without notice. Nested HashMap and ArrayList values are
        // converted recursively.
        for (String k: mapObj.keySet()) {

            Object o = mapObj.get(k);
            String className = o == null ? "" : o.getClass().getName();

            switch (className) {
                case "java.lang.String":
                    writeableMap.putString(k, (String) o);
                    break;
                case "java.lang.Boolean":
                    writeableMap.putBoolean(k, (Boolean) o);
                    break;
                case "java.lang.Integer":
                    writeableMap.putInt(k, (Integer) o);
                    break;
                case "java.lang.Double":
                    writeableMap.putDouble(k, (Double) o);
                    break;
                // A map that is already in bridge form is put as it is, without conversion.
                case "com.facebook.react.bridge.WritableNativeMap":
                    writeableMap.putMap(k, (WritableMap) o);
                    break;
                case "java.util.Map":
                case "java.util.HashMap":
                    writeableMap.putMap(k, switchMapToWriteable((HashMap) o));
                    break;
                case "java.util.ArrayList":
                    writeableMap.putArray(k, switchListToWritableArray((ArrayList) o));
                    break;
                default:
                    break;
            }
        }
        return writeableMap;
    }

    /**
     * Uses the same class-name switch as the map conversion, so a null element or one of an
     * unlisted type is left out and later elements move up: ["a", 5L, true] becomes ["a", true].
     */
    private WritableArray switchListToWritableArray(ArrayList list) {
        WritableArray writableArray = new WritableNativeArray();
        for (Object o: list) {
            String className = o == null ? "" : o.getClass().getName();
            switch (className) {
                case "java.lang.String":
                    writableArray.pushString((String) o);
                    break;
                case "java.lang.Boolean":
                    writableArray.pushBoolean((Boolean) o);
                    break;
                case "java.lang.Integer":
                    writableArray.pushInt((Integer) o);
                    break;
                case "java.lang.Double":
                    writableArray.pushDouble((Double) o);
                    break;
                case "com.facebook.react.bridge.WritableNativeMap":
                    writableArray.pushMap((WritableMap) o);
                    break;
                case "java.util.Map":
                case "java.util.HashMap":
                    writableArray.pushMap(switchMapToWriteable((Map) o));
                    break;
                case "java.util.ArrayList":
                    writableArray.pushArray(switchListToWritableArray((ArrayList) o));
                    break;
                default:
                    break;
            }
        }
        return writableArray;
    }

    @ReactMethod
    public void remove(String key) {
        logger.debug("RN 调用 Native Storage remove()");
        // Removal goes straight to the shared storage, and no reply goes back to JS.
        mStorageCallback.remove(key);
    }

    public static void setNavigator(GANavigator navigator) {
        if (mNavigator == null) {
            mNavigator = navigator;
        }
    }

    @ReactMethod
    public void backward(int steps, String params, ReadableMap ctxParams) {

        logger.debug("RN 调用 Nativie backward() -----参数：params = " + params + ",count = " + steps + ", contextParams = " + ctxParams);
        // steps and params reach the navigator unchanged; a missing JS context map becomes null
        // rather than an empty map.
        ReadableNativeMap ctxMap = (ReadableNativeMap) ctxParams;
        if (ctxMap == null) {
            mNavigator.backward(steps, params, null);
        } else {
            // toHashMap converts the JS map, including nested maps and arrays, into plain Java
            // collections for the navigator.
            Map<String, Object> hashMap = ctxMap.toHashMap();
            mNavigator.backward(steps, params, hashMap);
        }
    }

    @ReactMethod
    public void forward(String url, ReadableMap ctxParams) {

        logger.debug("RN 调用 Nativie forward() url = " + url + " ,contextParams = " + ctxParams);
        ReadableNativeMap ctxMap = (ReadableNativeMap) ctxParams;
        if (ctxMap == null) {
            // No page callback comes from JS, so only the URL and the optional context map reach
            // the navigator.
            mNavigator.forward(url, null, null);
        } else {
            Map<String, Object> hashMap = ctxMap.toHashMap();
            mNavigator.forward(url, null, hashMap);
        }
    }

    @ReactMethod
    public void pushFlow() {
        logger.debug("RN 调用 Nativie pushFlow() ");
        // Unlike Page.pushFlow, this has no top-page check, so any JS caller reaches the navigator
        // directly.
        mNavigator.pushFlow();
    }

    @ReactMethod
    public void popFlow(String params, ReadableMap ctxParams) {
        logger.debug("RN 调用 Nativie popFlow() param = " + params + ",contextParams = " + ctxParams);
        ReadableNativeMap ctxMap = (ReadableNativeMap) ctxParams;
        if (ctxMap == null) {
            mNavigator.popFlow(params, null);
        } else {
            Map<String, Object> hashMap = ctxMap.toHashMap();
            mNavigator.popFlow(params, hashMap);
        }
    }

    @ReactMethod
    public void replace(String url, ReadableMap ctxParams) {

        logger.debug("RN 调用 Nativie replace() url = " + url);
        ReadableNativeMap ctxMap = (ReadableNativeMap) ctxParams;
        if (ctxMap == null) {
            mNavigator.replace(url, null, null);
        } else {
            Map<String, Object> hashMap = ctxMap.toHashMap();
            mNavigator.replace(url, null, hashMap);
        }
    }

    @ReactMethod
    public void replaceState(String url) {
        logger.debug("RN 调用 Nativie 方法，replaceState()  url = " + url);
        // Only records the URL on the top page holder; this method itself performs no navigation.
        mNavigator.getTopPageHolder().setReplaceStateUrl(url);
    }

    @ReactMethod
    public void goWithClearPush(String rootUrl, String destUrl, ReadableMap ctxParams) {

        logger.debug("RN 调用 Nativie 方法，gowithclearpush()");
        ReadableNativeMap ctxMap = (ReadableNativeMap) ctxParams;
        if (ctxMap == null) {
            // Without a context map, the two-argument overload is called instead of passing null.
            mNavigator.goWithClearPush(rootUrl, destUrl);
        } else {
            Map<String, Object> hashMap = ctxMap.toHashMap();
            mNavigator.goWithClearPush(rootUrl, destUrl, hashMap);
        }
    }

    /**
     * 调用方法
     */

    @ReactMethod
    public void run(String projectName, String serviceName, String methodName, ReadableArray parameters, boolean isContainParamCallback, final Callback callback) {
        logger.debug("rn 调用 run 方法");
        // Three paths. Without parameters or callback, the service runs with null args. With
        // parameters only, it runs with them and the return value is sent back. With a callback,
        // an IResult is appended as the last argument, e.g. [a, b] becomes [a, b, IResult], the JS
        // callback fires when result() is called, and the return value of run is discarded. A
        // failing call answers (error message, null), as get and getContext do.
        try {
            if (parameters == null && !isContainParamCallback) {
                String result = GARun.run(projectName, serviceName, methodName, null);
                callback.invoke(null, result);
                return;
            }
            // Arguments are copied into a list so that the IResult can be appended after them.
            LinkedList<Object> params = new LinkedList<>();
            if (parameters != null) {
                ArrayList<Object> argus = parameters.toArrayList();
                for (Object ag: argus) {
                    params.add(ag);
                }
            }

            if (!isContainParamCallback) {
                String result = GARun.run(projectName, serviceName, methodName, params.toArray());
                callback.invoke(null, result);
                return;
            }
            if (isContainParamCallback) {
                // The JS callback is not invoked here, so JS hears back only when the service
                // calls result.
                IResult iResult = new IResult() {
                    @Override
                    public void result(Object result) {
                        callback.invoke(null, result);
                    }
                };
                params.add(iResult);
                GARun.run(projectName, serviceName, methodName, params.toArray());
                return;
            }
        } catch (RuntimeException e) {
            callback.invoke(e.getMessage(), null);
        }
    }

}
