/*
 * Stand-in for React Native's WritableNativeArray; the bridge stand-in also uses it for JS arrays
 * handed to native modules as ReadableArray. Values are held as JS values like ReadableNativeMap.
 */
package com.facebook.react.bridge;

import java.util.ArrayList;

public class WritableNativeArray implements WritableArray {

    final ArrayList<Object> mValues = new ArrayList<>();

    public WritableNativeArray() {
    }

    @Override
    public void pushString(String value) {
        mValues.add(value);
    }

    @Override
    public void pushBoolean(boolean value) {
        mValues.add(value);
    }

    @Override
    public void pushInt(int value) {
        mValues.add((double) value);
    }

    @Override
    public void pushDouble(double value) {
        mValues.add(value);
    }

    @Override
    public void pushMap(ReadableMap value) {
        mValues.add(Arguments.toJsValue(value));
    }

    @Override
    public void pushArray(ReadableArray value) {
        mValues.add(Arguments.toJsValue(value));
    }

    @Override
    public void pushNull() {
        mValues.add(null);
    }

    @Override
    public ArrayList<Object> toArrayList() {
        ArrayList<Object> result = new ArrayList<>();
        for (Object value : mValues) {
            result.add(Arguments.toJavaValue(value));
        }
        return result;
    }

    @Override
    public String toString() {
        return mValues.toString();
    }
}
