/*
 * Stand-in for React Native's ReadableMap: a JS object handed to Java.
 */
package com.facebook.react.bridge;

public interface ReadableMap {

    /** The string under name (null if the value is null); throws if the key is absent. */
    String getString(String name);
}
