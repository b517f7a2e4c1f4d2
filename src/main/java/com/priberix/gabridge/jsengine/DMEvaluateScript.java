package com.priberix.gabridge.jsengine;

/**
 * Runs a script and gives its result as text.
 */
public interface DMEvaluateScript {
    String evaluateScript(String script);

    String evaluateMethodScript(String script);
}
