/*
 * Chooses the web engine at startup from a stored preference. Any value other than a
 * case-insensitive 'false', including a missing one, starts X5 environment setup with a callback
 * that only logs, while 'false' forces the system WebView.
 */
package com.priberix.pop.page.web;

import android.content.Context;
import android.util.Log;

import com.priberix.gacommon.base.GAStringUtils;
import com.priberix.pop.util.SharedPrefsHelper;
import com.tencent.smtt.sdk.QbSdk;

public class X5WebviewManager {

    private static final String TAG = "X5WebviewManager";

    public static void init(Context context) {
        String enableX5WebView = SharedPrefsHelper.getValue("SP_ANDROID_ENABLE_X5WEBVIEW", "");

        // 封装定制的WebView用SP_ANDROID_ENABLE_X5WEBVIEW控制,默认不知道值的时候开始
        if (GAStringUtils.isEmpty(enableX5WebView) || !enableX5WebView.equalsIgnoreCase("false")) {
            // 开启X5优化方案
            QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

                // Both callbacks only log, so this class records no outcome of the X5 setup.
                @Override
                public void onViewInitFinished(boolean arg0) {
                    // x5內核初始化完成的回调is x5webview is available
                    Log.d(TAG, " onViewInitFinished is " + arg0);
                }

                @Override
                public void onCoreInitFinished() {
                    Log.d(TAG, " onCoreInitFinished");
                }

            };
            QbSdk.initX5Environment(context, cb);
        } else {
            // 强制使用系统自带WebView
            QbSdk.forceSysWebView();
        }
    }
}
