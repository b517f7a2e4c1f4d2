/*
 * Stand-in for React Native's Callback: a JS function handed to a @ReactMethod. Callers of
 * ReactContext.invoke pass their own Callback (e.g. a lambda) to receive the results.
 */
package com.facebook.react.bridge;

public interface Callback {

    void invoke(Object... args);
}
