package com.priberix.gabridge.jsengine;

/**
 * A script engine with the global {@code window} and {@code galleon} objects.
 */
public interface JSEngine {
    JSObject evaluate(String script);

    JSObject getWindowObject();

    JSObject getGalleonObject();
}
