/*
 * Exposes a React Native module named "simba" with calls for event tracking, UTM values, user
 * binding, attributes, data and configuration. Every method body is empty, so each call returns
 * without effect, and getSys and getData never invoke their callbacks. setSys has no @ReactMethod
 * annotation, so JavaScript cannot call it.
 */
package com.priberix.gabridge.rn;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

public class SimbaModule extends ReactContextBaseJavaModule {
    public SimbaModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript would reach this as NativeModules.simba, but PriberixReactPackage adds only
        // the galleon module.
        return "simba";
    }

    @ReactMethod
    public void track(String tag, String event, ReadableMap attrs, ReadableMap datum) {

    }

    @ReactMethod
    public void setUTM(String medium, String code) {

    }

    @ReactMethod
    public void bindUser(String userId) {

    }

    @ReactMethod
    public void unbindUser() {

    }

    @ReactMethod
    public void setMWebUUID(String uuid) {

    }

    public void setSys(ReadableMap datum) {

    }

    @ReactMethod
    public void getSys(Callback callback) {

    }

    @ReactMethod
    public void setAttrs(ReadableMap attrs, boolean isStatic) {

    }

    @ReactMethod
    public void clearAttrs() {

    }

    @ReactMethod
    public void removeAttrs(String key) {

    }

    @ReactMethod
    public void setData(ReadableMap data, boolean isStatic) {

    }

    @ReactMethod
    public void removeData(String key) {

    }

    @ReactMethod
    public void getData(String key, Callback callback) {

    }

    @ReactMethod
    public void postData(ReadableMap data) {

    }
    @ReactMethod
    public void staInit(ReadableMap config) {

    }

    @ReactMethod
    public void staConfig(ReadableMap config) {

    }

}
