/*
 * Runs the pixie routing script in one shared Rhino engine to rewrite page URLs and scanned data.
 * A static block runs once when the class loads. It attaches navigator, storage and system bridge
 * objects to the engine's galleon object, so the script can call back into Java. Each lookup loads
 * the script text, evaluates it, then evaluates a call to window.pixie.parseUri or parseScanUri
 * and returns the string result. Empty input gives null, and an exception during evaluation gives
 * back the input unchanged.
 */
package com.priberix.gabridge.jsengine;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.priberix.gabridge.jsengine.jsobject.PriberixGalleonNavigatorJsBridge;
import com.priberix.gabridge.jsengine.jsobject.PriberixGalleonStorageJsBridge;
import com.priberix.gabridge.jsengine.jsobject.PriberixGalleonSysJsBridge;
import com.priberix.gabridge.jsengine.rhino.JSRhinoEngine;
import com.priberix.gacommon.base.AndroidUtils;
import com.priberix.gacommon.base.ResourcePath;
import com.priberix.gacommon.base.SdUtil;
import com.priberix.gacommon.log.GALog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Description:js 引擎 帮助类
 */

public class JSEngineHelper {
    /**
     * Result from the script meaning navigation should stop; DMJsEnginePageRedirect turns it into
     * null.
     */
    public static final String PIXIE_STOP="pixie:stop";
    /**
     * Single engine shared by every call, so anything the script defines stays in its global scope
     * between lookups.
     */
    private static JSEngine jsEngine=new JSRhinoEngine();
    static GALog log=new GALog(JSEngineHelper.class);

    static {
        // Each bridge gets the engine as its script context and is exposed to scripts as
        // galleon.Navigator, galleon.Storage or galleon.Sys; the casts tie this setup to the Rhino
        // engine.
        PriberixGalleonNavigatorJsBridge navigator=new PriberixGalleonNavigatorJsBridge();
        navigator.priberixJscontext=(JSRhinoEngine)jsEngine;
        getJSEngine().getGalleonObject().setProperty("Navigator",navigator);
        PriberixGalleonStorageJsBridge storage=new PriberixGalleonStorageJsBridge();
        storage.priberixJscontext=(JSRhinoEngine)jsEngine;
        getJSEngine().getGalleonObject().setProperty("Storage",storage);
        PriberixGalleonSysJsBridge sys=new PriberixGalleonSysJsBridge();
        sys.priberixJscontext=(JSRhinoEngine)jsEngine;
        // Sys needs a Context for its version lookup; with no application available it gets null.
        sys.setContext(AndroidUtils.getApplication()==null?null:AndroidUtils.getApplication().getBaseContext());
        getJSEngine().getGalleonObject().setProperty("Sys",sys);
    }

    public static JSEngine getJSEngine(){
        return jsEngine;
    }

    /**
     * Reads the script from its external storage path first, and falls back to assets/pixie.js
     * when that read gives an empty or null string.
     */
    public static String getPixieJs(Context context){
        String pixieJsSdPath = ResourcePath.getPixieJsPath(context);
        String pixieJsStr= SdUtil.getFileFromSd(pixieJsSdPath);
        if (TextUtils.isEmpty(pixieJsStr)){
            pixieJsStr=SdUtil.getFromAssets2(context,"pixie.js");
        }
        return pixieJsStr;
    }

    /**
     * Escapes a value for use inside a single-quoted JS string literal.
     */
    private static String escapeJs(String value){
        // Backslashes must be escaped first, otherwise the backslashes added for quotes and line
        // breaks would be doubled again. Example: a'b becomes a\'b. U+2028 and U+2029 are escaped
        // because JavaScript source treats them as line breaks, which would end the literal.
        return value.replace("\\","\\\\").replace("'","\\'")
                .replace("\n","\\n").replace("\r","\\r")
                .replace("\u2028","\\u2028").replace("\u2029","\\u2029");
    }

    /**
     * Returns null for empty input, or the script's result, which may itself be null or the stop
     * marker. If evaluation throws, it returns originUrl.
     */
    public static String getPixeJsUrl(Context context,String originUrl,Map<String,Object> paramsMap){
        log.debug("pixie parseUri url = " + originUrl);
        if (TextUtils.isEmpty(originUrl)){
            return null;
        }

        final String jsStr=getPixieJs(context);


        // Double values would otherwise be written with a fraction; this adapter writes whole ones
        // as longs. Example: 3.0 becomes 3, while 2.5 stays 2.5.
        Gson gson=new GsonBuilder().registerTypeAdapter(Double.class, new JsonSerializer<Double>() {
            @Override
            public JsonElement serialize(Double src, Type typeOfSrc, JsonSerializationContext context) {
                // The long is widened back to double for the comparison. NaN, infinities and
                // values beyond the long range fail the test and keep their double form.
                if(src==src.longValue())
                    return new JsonPrimitive(src.longValue());
                return new JsonPrimitive(src);
            }
        }).create();
        // A null map serializes to the text null, which the script then receives as the string
        // 'null'.
        String jsonContext=gson.toJson(paramsMap);
        log.debug(jsonContext);

        // Both arguments are passed as quoted string literals, so the script gets the context as
        // JSON text rather than an object. Example: x'y yields parseUri('x\'y','{...}').
        String jsMethod="window.pixie.parseUri('"+escapeJs(originUrl)+"','"+escapeJs(jsonContext)+"');";

        try {
            // The whole script is evaluated before each call, so window.pixie reflects the script
            // text just loaded.
            getJSEngine().evaluate(jsStr);
            String result=getJSEngine().evaluateMethodScript(jsMethod);
            log.debug("pixie parseUri result = " + result);

            return result;
        }catch (Exception e){
            log.error("加载Js url 出错："+e.getMessage());
            log.debug("pixie parseUri fail result = " + originUrl);
            return originUrl;
        }
    }

    /**
     * Same flow as getPixeJsUrl for scanned data, with null as the second argument. It returns
     * null for empty input and originData if evaluation throws.
     */
    public static String getPixeJsScanUrl(Context context,String originData){
        log.debug("pixie parseScanUri data = " + originData);
        if (TextUtils.isEmpty(originData)){
            return null;
        }
        final String jsStr=getPixieJs(context);

        String jsMethod="window.pixie.parseScanUri('"+escapeJs(originData)+"',null);";
        try {
            getJSEngine().evaluate(jsStr);
            String result=getJSEngine().evaluateMethodScript(jsMethod);
            log.debug("pixie parseScanUri result data = " + result);

            return result;
        }catch (Exception e){
            log.error("加载Js url 出错："+e.getMessage());
            log.debug("pixie parseScanUri fail result data = " + originData);

            return originData;
        }
    }

    /**
     * Re-evaluates the current script text into the shared engine without calling it, and logs
     * errors instead of throwing them.
     */
    public static void refreshPixieJs(Context context){
        final String jsStr=getPixieJs(context);

        Log.d("jsStr",jsStr);
        try {
            getJSEngine().evaluate(jsStr);
        }catch (Exception e){
            log.error(e.getMessage());
        }
    }
}
