/*
 * Stand-in for React Native's JavaScriptModule: marker for interfaces whose calls go to JS
 * (here only DeviceEventManagerModule.RCTDeviceEventEmitter, see ReactContext.getJSModule).
 */
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
