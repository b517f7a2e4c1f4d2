/*
 * Implements a navigator Page that hosts a React Native application. Before the page is shown, it
 * splits pageName into a bundle path and a module name. It then builds a ReactInstanceManager that
 * loads the bundle file from the RN directory if that file exists, and otherwise uses the named
 * asset. The manager gets the galleon package plus an optional package from the page context, and
 * its module is started in the root view. Any earlier instance is unmounted and destroyed first,
 * and onPageDestroy does the same.
 */
package com.priberix.gabridge.rn;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.priberix.gabridge.page.Page;
import com.priberix.gacommon.base.ResourcePath;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.shell.MainReactPackage;

import java.io.File;
import java.util.Map;

public class PriberixRnPage extends Page implements DefaultHardwareBackBtnHandler {
    private static final String TAG = PriberixRnPage.class.getSimpleName().toLowerCase();
    private ReactRootView mReactRootView;
    private ReactInstanceManager mReactInstanceManager;
    private String moduleName = "";

    public PriberixRnPage(Context context) {
        super(context);

    }

    @Override
    public void invokeDefaultOnBackPressed() {

    }

    @Override
    public void loadView() {
        super.loadView();
    }

    @Override
    public void onPageWillForwardToMe() {
        super.onPageWillForwardToMe();
        Log.e(TAG, "" + pageName);
        // setNavigator keeps only the first navigator it receives, so later pages do not replace
        // it.
        PriberixGalleonModule.setNavigator(navigator);
        if (!TextUtils.isEmpty(pageName)) {
            int indexOf = pageName.indexOf(".jsbundle");
            // A pageName without ".jsbundle" leaves the page with no React application.
            if (indexOf == -1) return;
            // Example: "app/main.jsbundle/Home" gives bundleAssetName "main.jsbundle", jsFilePath
            // "app/main.jsbundle" and moduleName "Home".
            String[] res = pageName.split("/");
            moduleName = res[res.length - 1];
            String bundleAssetName = res[res.length - 2];
            String jsFilePath = pageName.substring(0, indexOf + ".jsbundle".length());
            moduleName = pageName.substring(indexOf + ".jsbundle".length() + 1);
            Log.e(TAG, "" + moduleName);
            // jsFilePath is joined to the RN directory path as a plain string, with no separator
            // added.
            File bundleFile = new File(ResourcePath.getRnDirPath(getContext()) + jsFilePath);
            ReactInstanceManagerBuilder builder;
            // A bundle file on disk takes priority; otherwise the main module "index.android" is
            // used with the asset name. Both branches turn off developer support and start in the
            // RESUMED state.
            if (bundleFile.exists()) {
                builder = ReactInstanceManager.builder()
                        .setApplication((Application) getContext().getApplicationContext())
                        .setBundleAssetName(bundleAssetName)
                        .setJSBundleFile(bundleFile.getAbsolutePath())
                        .addPackage(new MainReactPackage())
                        .addPackage(new PriberixReactPackage())
                        .setUseDeveloperSupport(false)
                        .setInitialLifecycleState(LifecycleState.RESUMED);
            } else {
                builder = ReactInstanceManager.builder()
                        .setApplication((Application) getContext().getApplicationContext())
                        .setBundleAssetName(bundleAssetName)
                        .setJSMainModuleName("index.android")
                        .addPackage(new MainReactPackage())
                        .addPackage(new PriberixReactPackage())
                        .setUseDeveloperSupport(false)
                        .setInitialLifecycleState(LifecycleState.RESUMED);
            }
            // The previous instance is unmounted and destroyed before a new one is built for this
            // root view.
            if (mReactInstanceManager != null) {
                mReactRootView.unmountReactApplication();
                mReactInstanceManager.destroy();
            }
            if (pageContextsParams != null) {
                // The context may carry an extra package under "rnpackage"; the cast throws if
                // that value is not a ReactPackage.
                if (pageContextsParams.get("rnpackage") != null) {
                    mReactInstanceManager = builder
                            .addPackage((ReactPackage) pageContextsParams.get("rnpackage"))
                            .build();// 添加自定义包
                } else {
                    mReactInstanceManager = builder.build();
                }
            } else {
                mReactInstanceManager = builder.build();
            }

            // moduleName must match a component registered by the bundle; no initial props are
            // passed.
            mReactRootView.startReactApplication(mReactInstanceManager, moduleName, null);

        }
    }

    @ReactMethod
    public void backward(String url, Map<String, Object> params) {
        navigator.backward(url, params);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key opens the React developer options dialog whenever an instance exists.
        if (keyCode == KeyEvent.KEYCODE_MENU && mReactInstanceManager != null) {
            mReactInstanceManager.showDevOptionsDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPageDestroy() {
        super.onPageDestroy();
        // Setting the manager to null keeps a later forward or a key event from using the
        // destroyed instance.
        if (mReactInstanceManager != null) {
            mReactRootView.unmountReactApplication();
            mReactInstanceManager.destroy();
            mReactInstanceManager = null;
        }
    }




    @Override
    public void pageReload() {
        super.pageReload();
    }


}
