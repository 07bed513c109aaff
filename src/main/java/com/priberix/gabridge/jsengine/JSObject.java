package com.priberix.gabridge.jsengine;

/**
 * A value of the JavaScript engine, seen from Java.
 */
public interface JSObject {
    void setProperty(String name, Object object);

    /**
     * The plain Java value behind the script value.
     */
    Object unwrap();

    JSObject callMethod(String methodName, Object[] args);
}
