/*
 * Stand-in for React Native's BaseJavaModule: a native module whose @ReactMethod methods the
 * bridge calls and whose constants JS reads (ReactContext.getConstants in this stand-in).
 */
package com.facebook.react.bridge;

import java.util.Map;

public abstract class BaseJavaModule implements NativeModule {

    /** Constants exposed to JS as NativeModules.<name>.<key>; none by default. */
    public Map<String, Object> getConstants() {
        return null;
    }
}
