/*
 * Stand-in for React Native's ReactPackage: a package hands its native modules and view managers
 * to the ReactInstanceManager stand-in, which calls both methods on one ReactApplicationContext.
 * There is no createJSModules(); the app's packages do not implement it.
 */
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.List;

public interface ReactPackage {

    List<NativeModule> createNativeModules(ReactApplicationContext reactContext);

    List<ViewManager> createViewManagers(ReactApplicationContext reactContext);
}
