/*
 * Stand-in for React Native's ReactInstanceManager. React Native's native runtime cannot load
 * here and no JS bundle runs, so this does what the app relies on:
 * - the first ReactRootView.startReactApplication checks that the JS bundle (file or asset)
 *   exists, then creates one ReactApplicationContext and every added package's native modules
 *   on it (plus DeviceEventManager), as loading the bundle would;
 * - the host lifecycle calls are recorded (getLifecycleState, getCurrentReactContext);
 * - onBackPressed sends "hardwareBackPress" to JS (recorded on the context) and never calls the
 *   default back handler itself; invoke("DeviceEventManager", "invokeDefaultBackPressHandler")
 *   does that later on the main looper, as JS would;
 * - invoke / getNativeModule / getConstants reach the native modules as JS would
 *   (see ReactContext.invoke); getLastInstance() finds the newest live manager.
 */
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReactInstanceManager {

    private static final String TAG = "ReactInstanceManager";

    /** Managers built and not yet destroyed, oldest first. */
    private static final List<WeakReference<ReactInstanceManager>> sInstances = new ArrayList<>();

    private final Application mApplication;
    private final String mJSBundleFile;
    private final String mBundleAssetName;
    private final List<ReactPackage> mPackages;
    private final NativeModuleCallExceptionHandler mNativeModuleCallExceptionHandler;
    private Activity mCurrentActivity;
    private LifecycleState mLifecycleState;
    private DefaultHardwareBackBtnHandler mDefaultBackButtonImpl;
    private ReactApplicationContext mCurrentReactContext;
    private boolean mDestroyed;

    ReactInstanceManager(ReactInstanceManagerBuilder builder) {
        mApplication = builder.mApplication;
        mCurrentActivity = builder.mCurrentActivity;
        mJSBundleFile = builder.mJSBundleFile;
        mBundleAssetName = builder.mBundleAssetName;
        mPackages = new ArrayList<>(builder.mPackages);
        mLifecycleState = builder.mInitialLifecycleState;
        mNativeModuleCallExceptionHandler = builder.mNativeModuleCallExceptionHandler;
        synchronized (sInstances) {
            sInstances.add(new WeakReference<>(this));
        }
    }

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    /** The most recently built manager that has not been destroyed, or null. */
    public static ReactInstanceManager getLastInstance() {
        synchronized (sInstances) {
            for (int i = sInstances.size() - 1; i >= 0; i--) {
                ReactInstanceManager manager = sInstances.get(i).get();
                if (manager != null) {
                    return manager;
                }
                sInstances.remove(i);
            }
            return null;
        }
    }

    void attachRootView(ReactRootView rootView) {
        if (mDestroyed) {
            throw new IllegalStateException("ReactInstanceManager has been destroyed");
        }
        if (mCurrentReactContext == null) {
            checkBundleExists();
            mCurrentReactContext = createReactContext();
        }
    }

    private void checkBundleExists() {
        if (mJSBundleFile != null && new File(mJSBundleFile).exists()) {
            return;
        }
        if (mBundleAssetName != null) {
            try {
                InputStream in = mApplication.getAssets().open(mBundleAssetName);
                in.close();
                return;
            } catch (IOException e) {
                // Missing asset: reported below.
            }
        }
        throw new RuntimeException("Unable to load script: "
                + (mJSBundleFile != null ? "file '" + mJSBundleFile + "' does not exist. " : "")
                + (mBundleAssetName != null ? "No asset '" + mBundleAssetName + "'. " : "")
                + "Make sure your bundle is packaged correctly.");
    }

    private ReactApplicationContext createReactContext() {
        ReactApplicationContext context = new ReactApplicationContext(mApplication);
        context.setNativeModuleCallExceptionHandler(mNativeModuleCallExceptionHandler);
        if (mCurrentActivity != null) {
            context.onHostResume(mCurrentActivity);
        }
        context.addNativeModule(new DeviceEventManagerModule(context,
                new DefaultHardwareBackBtnHandler() {
                    @Override
                    public void invokeDefaultOnBackPressed() {
                        if (mDefaultBackButtonImpl != null) {
                            mDefaultBackButtonImpl.invokeDefaultOnBackPressed();
                        }
                    }
                }));
        for (ReactPackage reactPackage : mPackages) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                context.addNativeModule(module);
            }
            // Asked for as the UI manager would; nothing renders them without JS.
            reactPackage.createViewManagers(context);
        }
        return context;
    }

    /** The context with the native modules, or null before startReactApplication / after destroy. */
    public ReactApplicationContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    public LifecycleState getLifecycleState() {
        return mLifecycleState;
    }

    /** The native module JS knows as name, or null (also when no context exists). */
    public NativeModule getNativeModule(String name) {
        return mCurrentReactContext == null ? null : mCurrentReactContext.getNativeModule(name);
    }

    public Map<String, Object> getConstants(String moduleName) {
        return requireContext().getConstants(moduleName);
    }

    /** JS calling NativeModules.<moduleName>.<method>(args...); see ReactContext.invoke. */
    public void invoke(String moduleName, String method, Object... args) {
        requireContext().invoke(moduleName, method, args);
    }

    private ReactApplicationContext requireContext() {
        if (mCurrentReactContext == null) {
            throw new IllegalStateException(
                    "No React context: startReactApplication has not run or the manager was destroyed");
        }
        return mCurrentReactContext;
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        mDefaultBackButtonImpl = defaultBackButtonImpl;
        mCurrentActivity = activity;
        mLifecycleState = LifecycleState.RESUMED;
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onHostResume(activity);
        }
    }

    public void onHostPause(Activity activity) {
        mDefaultBackButtonImpl = null;
        mLifecycleState = LifecycleState.BEFORE_RESUME;
    }

    public void onHostDestroy(Activity activity) {
        if (activity == mCurrentActivity) {
            mLifecycleState = LifecycleState.BEFORE_CREATE;
            mCurrentActivity = null;
            if (mCurrentReactContext != null) {
                mCurrentReactContext.onHostDestroy();
            }
        }
    }

    public void destroy() {
        mDestroyed = true;
        mLifecycleState = LifecycleState.BEFORE_CREATE;
        if (mCurrentReactContext != null) {
            mCurrentReactContext.destroy();
            mCurrentReactContext = null;
        }
        mCurrentActivity = null;
        mDefaultBackButtonImpl = null;
        synchronized (sInstances) {
            for (int i = sInstances.size() - 1; i >= 0; i--) {
                ReactInstanceManager manager = sInstances.get(i).get();
                if (manager == null || manager == this) {
                    sInstances.remove(i);
                }
            }
        }
    }

    /**
     * Sends "hardwareBackPress" to JS. The default back handler is not called here: the app's
     * handler calls onBackPressed again.
     */
    public void onBackPressed() {
        if (mCurrentReactContext == null) {
            Log.w(TAG, "onBackPressed: no React context, back press ignored");
            return;
        }
        ((DeviceEventManagerModule) mCurrentReactContext
                .getNativeModule(DeviceEventManagerModule.NAME)).emitHardwareBackPressed();
    }

    /** Developer support is off (there is no packager here), so there is no dialog to show. */
    public void showDevOptionsDialog() {
        Log.d(TAG, "showDevOptionsDialog: developer support is not available");
    }
}
