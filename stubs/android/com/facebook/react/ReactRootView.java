/*
 * Stand-in for React Native's ReactRootView. No JS runs here, so instead of the JS app it shows
 * a TextView with the module name and the initial props, which it also keeps
 * (getJSModuleName, getAppProperties).
 */
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.TreeSet;

public class ReactRootView extends FrameLayout {

    private ReactInstanceManager mReactInstanceManager;
    private String mJSModuleName;
    private Bundle mAppProperties;

    public ReactRootView(Context context) {
        super(context);
    }

    public ReactRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Creates the manager's React context (every package's native modules) unless it exists,
     * then shows moduleName. Throws a RuntimeException if neither the JS bundle file nor the
     * bundle asset exists, or if this view already runs an application.
     */
    @SuppressWarnings("deprecation")
    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName,
                                      Bundle initialProperties) {
        if (mReactInstanceManager != null) {
            throw new IllegalStateException(
                    "This root view has already been used to run an application");
        }
        reactInstanceManager.attachRootView(this);
        mReactInstanceManager = reactInstanceManager;
        mJSModuleName = moduleName;
        mAppProperties = initialProperties;

        StringBuilder text = new StringBuilder(moduleName);
        if (initialProperties != null) {
            for (String key : new TreeSet<>(initialProperties.keySet())) {
                text.append('\n').append(key).append('=').append(initialProperties.get(key));
            }
        }
        TextView label = new TextView(getContext());
        label.setText(text);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void unmountReactApplication() {
        mReactInstanceManager = null;
        removeAllViews();
    }

    public ReactInstanceManager getReactInstanceManager() {
        return mReactInstanceManager;
    }

    public String getJSModuleName() {
        return mJSModuleName;
    }

    public Bundle getAppProperties() {
        return mAppProperties;
    }
}
