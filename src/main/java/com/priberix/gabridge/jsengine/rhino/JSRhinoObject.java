/*
 * Wraps a value returned by Rhino so the engine and helper can set properties on it, call its
 * functions and unwrap it to a Java value. Property values are converted with Context.javaToJS,
 * which is how the bridge objects become script-visible Java wrappers. Calls run inside the owning
 * engine's context.
 */
package com.priberix.gabridge.jsengine.rhino;

import com.priberix.gabridge.jsengine.JSObject;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeFunction;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class JSRhinoObject implements JSObject {
    private Object rhinoObject;
    private JSRhinoEngine rhinoEngine;
    public JSRhinoObject(Object rhinoObject,JSRhinoEngine jsRhinoEngine) {
        this.rhinoObject = rhinoObject;
        this.rhinoEngine=jsRhinoEngine;
    }

    @Override
    public void setProperty(String name, Object object) {
        // Values that are not Scriptable, such as strings or numbers, are silently ignored.
        if(!(rhinoObject instanceof Scriptable))
            return;
        Scriptable sobject = (Scriptable)rhinoObject;
        // Example: items[2] stores the value at index 2 of the object held in property items,
        // creating a plain object there if needed. A name starting with [ is stored under its
        // literal name, and one with [ but no later ] is dropped. A non-numeric index throws
        // NumberFormatException.
        int arrayStart = name.indexOf("[");
        if(arrayStart > 0) {
            int arrayStop = name.indexOf("]");
            if(arrayStop > arrayStart) {
                String property = name.substring(0, arrayStart);
                String index = name.substring(arrayStart + 1, arrayStop);

                Object ret = sobject.get(property, sobject);

                NativeObject arrays = null;
                if(ret instanceof NativeObject)
                    arrays = (NativeObject)ret;

                if(arrays == null) {
                    arrays = new NativeObject();
                    sobject.put(property, (NativeObject)rhinoObject, arrays);
                }
                arrays.put(Integer.parseInt(index), arrays, Context.javaToJS(object, sobject));
            }
        } else {
            ScriptableObject.putProperty(sobject, name, Context.javaToJS(object, sobject));
        }
    }

    @Override
    public Object unwrap() {
        // Script-visible Java objects are unwrapped back to the Java instance; other values are
        // returned as Rhino holds them.
        return rhinoObject instanceof NativeJavaObject ? ((NativeJavaObject)rhinoObject).unwrap() : rhinoObject;
    }

    @Override
    public JSObject callMethod(String methodName, Object[] args) {
        // Only plain script objects can be called on. A missing or non-function property returns
        // null, as does a call that returns null, and args are passed to the function unconverted.
        if(!(rhinoObject instanceof NativeObject))
            return null;
        NativeObject no = (NativeObject)rhinoObject;
        Object function = no.get(methodName);
        if(function != null && function instanceof  NativeFunction) {
            NativeFunction func = (NativeFunction)function;
            Object ret = func.call(rhinoEngine.rhino, no, no, args);
            if(ret != null) {
                return new JSRhinoObject(ret,rhinoEngine);
            }
        }
        return null;
    }

    @Override
    public String toString() {
        // Unwraps the same way as unwrap, so a wrapped Java object prints its own toString.
        if(rhinoObject instanceof NativeJavaObject)
            return ((NativeJavaObject)rhinoObject).unwrap().toString();
        else {
            return rhinoObject.toString();
        }
    }
}
