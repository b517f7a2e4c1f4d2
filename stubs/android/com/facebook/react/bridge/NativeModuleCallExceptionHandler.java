/*
 * Stand-in for React Native's NativeModuleCallExceptionHandler: receives exceptions thrown by
 * native module methods called through the bridge (ReactContext.invoke).
 */
package com.facebook.react.bridge;

public interface NativeModuleCallExceptionHandler {

    void handleException(Exception e);
}
