/*
 * Stand-in for React Native's ReactApplicationContext: the ReactContext, wrapping the application
 * context, on which the ReactInstanceManager stand-in creates every package's native modules.
 */
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {

    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }
}
