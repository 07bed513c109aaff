/*
 * Wraps one Rhino context and global scope as the script engine. The constructor enters the
 * context on the calling thread, builds a scope of safe standard objects and creates the window,
 * window.__engine__ and galleon objects. It also defines global log, decodeURI and encodeURI
 * functions that call back into this instance through window.__engine__.engine. Every evaluation
 * runs in that same scope, so definitions persist across calls, and evaluation errors are printed
 * and become a null result.
 */
package com.priberix.gabridge.jsengine.rhino;

import android.util.Log;

import com.priberix.gabridge.jsengine.DMEvaluateScript;
import com.priberix.gabridge.jsengine.JSEngine;
import com.priberix.gabridge.jsengine.JSObject;
import com.priberix.gacommon.base.UrlEncoder;
import com.priberix.gacommon.log.GALog;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * Description:Rhino 适配器
 */

public class JSRhinoEngine implements JSEngine,DMEvaluateScript {
    private static GALog logger=new GALog(JSRhinoEngine.class);
    public Context rhino;
    Scriptable globalScope;
    JSObject windowObject;
    JSObject engineObject;
    JSObject galleonObject;
    public JSRhinoEngine(){
        rhino=Context.enter();
        globalScope = rhino.initSafeStandardObjects();
        // Level -1 makes Rhino interpret scripts instead of compiling them to JVM bytecode.
        rhino.setOptimizationLevel(-1);//change to interpretive mode
        // An assignment evaluates to the assigned value, so each of these calls returns the newly
        // created object.
        windowObject = evaluate("window={}");
        engineObject = evaluate("window.__engine__ = {};");
        engineObject.setProperty("engine", this);
        galleonObject=evaluate("galleon = {};");
        injectGlobalFunctions();
    }

    @Override
    public JSObject getGalleonObject() {
        return galleonObject;
    }

    @Override
    public JSObject getWindowObject() {
        return windowObject;
    }

    private void injectGlobalFunctions(){
        // These script definitions replace the standard decodeURI and encodeURI with
        // UrlEncoder.unescape and escape.
        evaluate("function log(msg){window.__engine__.engine.log(msg);}");
        evaluate("function decodeURI(msg){return window.__engine__.engine.decodeURI(msg);}");
        evaluate("function encodeURI(msg){return window.__engine__.engine.encodeURI(msg);}");
    }

    @Override
    public JSObject evaluate(String script) {
        try {
            // Only a Java null result yields null. An undefined result is still wrapped, so
            // evaluateScript returns the string undefined for it.
            Object ret = rhino.evaluateString(globalScope, script, "defaultSourceName", 1, null);
            if(ret != null)
                return new JSRhinoObject(ret,this);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public void log(String mess){
        Log.e("UPAPPENGINE", mess);
    }

    public String decodeURI(String mess){
        return UrlEncoder.unescape(mess);
    }

    public String encodeURI(String mess){
        return UrlEncoder.escape(mess);
    }

    @Override
    public String evaluateScript(String script) {
        JSObject obj=evaluate(script);
        if (obj!=null){
            Object inner=obj.unwrap();
            if (inner!=null){
                return inner.toString();
            }
        }
        return null;
    }

    @Override
    public String evaluateMethodScript(String script) {
        // Works exactly like evaluateScript: it returns the unwrapped result's toString, or null
        // when evaluation failed or returned null.
        JSObject obj=evaluate(script);
        if (obj!=null){
            Object inner=obj.unwrap();
            if (inner!=null){
                return inner.toString();
            }
        }
        return null;
    }
}
