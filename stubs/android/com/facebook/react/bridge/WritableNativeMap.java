/*
 * Stand-in for React Native's WritableNativeMap, the class Arguments.createMap() returns (the
 * app compares getClass().getName() with "com.facebook.react.bridge.WritableNativeMap").
 * Read values back with toHashMap(); toString() prints them in insertion order.
 */
package com.facebook.react.bridge;

public class WritableNativeMap extends ReadableNativeMap implements WritableMap {

    @Override
    public void putString(String key, String value) {
        mValues.put(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        mValues.put(key, value);
    }

    /** JS has only one number type, so an int is held as a Double like any other number. */
    @Override
    public void putInt(String key, int value) {
        mValues.put(key, (double) value);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        mValues.put(key, value);
    }

    @Override
    public void putMap(String key, ReadableMap value) {
        mValues.put(key, Arguments.toJsValue(value));
    }

    @Override
    public void putArray(String key, ReadableArray value) {
        mValues.put(key, Arguments.toJsValue(value));
    }

    @Override
    public void putNull(String key) {
        mValues.put(key, null);
    }
}
