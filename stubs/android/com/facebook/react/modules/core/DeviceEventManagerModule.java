/*
 * Stand-in for React Native's DeviceEventManagerModule (JS name "DeviceEventManager"), which the
 * ReactInstanceManager stand-in adds to every context. RCTDeviceEventEmitter is the JS module
 * the app sends events through; ReactContext records each emit (ReactContext.getEmittedEvents).
 */
package com.facebook.react.modules.core;

import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class DeviceEventManagerModule extends ReactContextBaseJavaModule {

    public static final String NAME = "DeviceEventManager";

    public interface RCTDeviceEventEmitter extends JavaScriptModule {
        void emit(String eventName, Object data);
    }

    private final DefaultHardwareBackBtnHandler mBackBtnHandler;

    public DeviceEventManagerModule(ReactApplicationContext reactContext,
                                    DefaultHardwareBackBtnHandler backBtnHandler) {
        super(reactContext);
        mBackBtnHandler = backBtnHandler;
    }

    /** Tells JS the back button was pressed (event "hardwareBackPress", no data). */
    public void emitHardwareBackPressed() {
        getReactApplicationContext().getJSModule(RCTDeviceEventEmitter.class)
                .emit("hardwareBackPress", null);
    }

    /**
     * What JS calls when no JS handler took the back press: runs the host's default back
     * handling later on the main looper, never inside the caller's own call.
     */
    @ReactMethod
    public void invokeDefaultBackPressHandler() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mBackBtnHandler.invokeDefaultOnBackPressed();
            }
        });
    }

    @Override
    public String getName() {
        return NAME;
    }
}
