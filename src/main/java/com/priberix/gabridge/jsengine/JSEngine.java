package com.priberix.gabridge.jsengine;

/**
 * A JavaScript engine with a global window and galleon object.
 */
public interface JSEngine {
    JSObject getGalleonObject();

    JSObject getWindowObject();

    /**
     * Runs the script and wraps its value; null on failure or a null value.
     */
    JSObject evaluate(String script);

    /**
     * Runs the script and returns its value as text; null on failure or a null value.
     */
    String evaluateMethodScript(String script);
}
