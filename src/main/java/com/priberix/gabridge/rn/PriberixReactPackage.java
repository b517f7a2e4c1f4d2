/*
 * Registers native code with a React Native instance: it supplies one PriberixGalleonModule built
 * on the given context, and no view managers.
 */
package com.priberix.gabridge.rn;

import android.util.Log;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PriberixReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        Log.d("PriberixReactPackage","-----------------加入本地Module-------------------");
        // A new module is made on each call; instances share storage and navigator through static
        // fields.
        modules.add(new PriberixGalleonModule(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
