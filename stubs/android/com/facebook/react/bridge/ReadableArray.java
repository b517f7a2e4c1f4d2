/*
 * Stand-in for React Native's ReadableArray: a JS array handed to Java.
 */
package com.facebook.react.bridge;

import java.util.ArrayList;

public interface ReadableArray {

    /** The elements as Java values: numbers as Double, objects as HashMap, arrays as ArrayList. */
    ArrayList<Object> toArrayList();
}
