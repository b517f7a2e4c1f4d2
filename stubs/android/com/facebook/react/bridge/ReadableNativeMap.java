/*
 * Stand-in for React Native's ReadableNativeMap: the map class the bridge hands to native
 * modules (the app casts ReadableMap arguments to it). Values are held as JS values: String,
 * Boolean, Double (every JS number), null, nested maps and arrays.
 */
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ReadableNativeMap implements ReadableMap {

    /** Insertion-ordered so toString reads in the order the values were put. */
    final LinkedHashMap<String, Object> mValues = new LinkedHashMap<>();

    @Override
    public String getString(String name) {
        if (!mValues.containsKey(name)) {
            throw new RuntimeException("No such key in map: " + name);
        }
        return (String) mValues.get(name);
    }

    /**
     * The map as plain Java values: numbers as Double, nested maps as java.util.HashMap and
     * arrays as java.util.ArrayList (the exact classes, since the app switches on class names).
     */
    public HashMap<String, Object> toHashMap() {
        HashMap<String, Object> result = new HashMap<>();
        for (Map.Entry<String, Object> entry : mValues.entrySet()) {
            result.put(entry.getKey(), Arguments.toJavaValue(entry.getValue()));
        }
        return result;
    }

    @Override
    public String toString() {
        return mValues.toString();
    }
}
