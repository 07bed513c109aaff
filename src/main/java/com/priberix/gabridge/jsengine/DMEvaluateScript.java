package com.priberix.gabridge.jsengine;

/**
 * Runs a script and returns its value as text; null on failure or a null value.
 */
public interface DMEvaluateScript {
    String evaluateScript(String script);
}
