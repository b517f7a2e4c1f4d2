package com.priberix.pop.page.web.js;

import android.content.Context;

import com.priberix.pop.page.BasePage;

/**
 * 以 "webBridge" 注入页面的 JS 对象（见 WebViewUtils.initWebSettings）。
 * 目前没有页面调用的方法，只保存宿主 Context 和页面。
 */
public class DMWebBridge {

    private final Context mContext;
    private final BasePage mPage;

    public DMWebBridge(Context context, BasePage page) {
        this.mContext = context;
        this.mPage = page;
    }
}
