package com.priberix.gabridge.jsengine;

/**
 * A value of the script engine.
 */
public interface JSObject {
    void setProperty(String name, Object value);

    Object unwrap();

    JSObject callMethod(String name, Object[] args);
}
