/*
 * Stand-in for React Native's Arguments: createMap() for the app, plus the conversions the
 * bridge stand-in does between Java values and JS values (String, Boolean, Double, null,
 * ReadableNativeMap, WritableNativeArray).
 */
package com.facebook.react.bridge;

import java.util.List;
import java.util.Map;

public class Arguments {

    public static WritableMap createMap() {
        return new WritableNativeMap();
    }

    /**
     * A Java value as JS would pass it over the bridge: numbers become Double, a Map becomes a
     * ReadableNativeMap, a List a ReadableArray; maps and arrays of this package pass unchanged.
     */
    static Object toJsValue(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean
                || value instanceof ReadableNativeMap || value instanceof WritableNativeArray) {
            return value;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Map) {
            ReadableNativeMap map = new ReadableNativeMap();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.mValues.put(String.valueOf(entry.getKey()), toJsValue(entry.getValue()));
            }
            return map;
        }
        if (value instanceof List) {
            WritableNativeArray array = new WritableNativeArray();
            for (Object item : (List<?>) value) {
                array.mValues.add(toJsValue(item));
            }
            return array;
        }
        throw new IllegalArgumentException("Not a JS value: " + value.getClass().getName());
    }

    /** A held JS value as a plain Java value (HashMap / ArrayList for maps and arrays). */
    static Object toJavaValue(Object value) {
        if (value instanceof ReadableNativeMap) {
            return ((ReadableNativeMap) value).toHashMap();
        }
        if (value instanceof ReadableArray) {
            return ((ReadableArray) value).toArrayList();
        }
        return value;
    }
}
