/*
 * Stand-in for React Native's ReactInstanceManagerBuilder: collects the settings the app passes
 * and builds the ReactInstanceManager stand-in.
 */
package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.common.LifecycleState;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManagerBuilder {

    Application mApplication;
    Activity mCurrentActivity;
    String mJSBundleFile;
    String mBundleAssetName;
    String mJSMainModuleName;
    final List<ReactPackage> mPackages = new ArrayList<>();
    boolean mUseDeveloperSupport;
    LifecycleState mInitialLifecycleState = LifecycleState.BEFORE_CREATE;
    NativeModuleCallExceptionHandler mNativeModuleCallExceptionHandler;

    ReactInstanceManagerBuilder() {
    }

    public ReactInstanceManagerBuilder setApplication(Application application) {
        mApplication = application;
        return this;
    }

    public ReactInstanceManagerBuilder setCurrentActivity(Activity activity) {
        mCurrentActivity = activity;
        return this;
    }

    /** A bundle file on disk; startReactApplication accepts it when the file exists. */
    public ReactInstanceManagerBuilder setJSBundleFile(String jsBundleFile) {
        mJSBundleFile = jsBundleFile;
        return this;
    }

    /** A bundle in the APK's assets; startReactApplication accepts it when the asset exists. */
    public ReactInstanceManagerBuilder setBundleAssetName(String bundleAssetName) {
        mBundleAssetName = bundleAssetName;
        return this;
    }

    /** Only used by a development server, which does not exist here. */
    public ReactInstanceManagerBuilder setJSMainModuleName(String jsMainModuleName) {
        mJSMainModuleName = jsMainModuleName;
        return this;
    }

    public ReactInstanceManagerBuilder addPackage(ReactPackage reactPackage) {
        mPackages.add(reactPackage);
        return this;
    }

    public ReactInstanceManagerBuilder setUseDeveloperSupport(boolean useDeveloperSupport) {
        mUseDeveloperSupport = useDeveloperSupport;
        return this;
    }

    public ReactInstanceManagerBuilder setInitialLifecycleState(LifecycleState state) {
        mInitialLifecycleState = state;
        return this;
    }

    public ReactInstanceManagerBuilder setNativeModuleCallExceptionHandler(
            NativeModuleCallExceptionHandler handler) {
        mNativeModuleCallExceptionHandler = handler;
        return this;
    }

    /**
     * Unlike React Native's builder, there is no check that an activity is set when the initial
     * lifecycle state is RESUMED.
     */
    public ReactInstanceManager build() {
        if (mApplication == null) {
            throw new IllegalStateException(
                    "Application property has not been set with this builder");
        }
        if (!mUseDeveloperSupport && mJSBundleFile == null && mBundleAssetName == null) {
            throw new IllegalStateException(
                    "JS Bundle File or Asset name has to be provided when dev support is disabled");
        }
        return new ReactInstanceManager(this);
    }
}
