/*
 * Extends WebViewClientImp's handling by finding the BaseCommonWebViewPage that contains the
 * WebView and forwarding page start, finish, URL-override and error callbacks to it. On page start
 * it also clears that page's share info before calling the hook. A WebView that sits inside no
 * such page gets only the base behaviour.
 */
package com.priberix.pop.page.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewParent;

import com.priberix.gabridge.web.WebViewClientImp;
import com.priberix.garouter.navigator.GANavigator;
import com.tencent.smtt.sdk.WebView;

/**
 * 把 WebView 的加载回调转给承载该 WebView 的 BaseCommonWebViewPage
 */
public class CommonWebClient extends WebViewClientImp {

    public CommonWebClient(Context context, GANavigator navigator) {
        super(context, navigator);
    }

    /**
     * 沿 view.getParent() 向上找承载 WebView 的页面，找不到返回 null
     */
    private static BaseCommonWebViewPage findPage(WebView view) {
        // Walks up the parent chain; for a WebView inside a FrameLayout inside the page, the page
        // is reached in two steps. A null view, or reaching the root without finding a page,
        // yields null, which casts to null.
        ViewParent parent = view == null ? null : view.getParent();
        while (parent != null && !(parent instanceof BaseCommonWebViewPage)) {
            parent = parent.getParent();
        }
        return (BaseCommonWebViewPage) parent;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The base handling runs first here and in onPageFinished and onReceivedError, so the page
        // hooks see the state after WebViewClientImp has acted.
        super.onPageStarted(view, url, favicon);
        BaseCommonWebViewPage page = findPage(view);
        if (page != null) {
            page.clearShareInfo();
            page.webViewOnPageStarted(view, url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        BaseCommonWebViewPage page = findPage(view);
        if (page != null) {
            page.webViewOnPageFinished(view, url);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        BaseCommonWebViewPage page = findPage(view);
        if (page != null) {
            page.webViewShouldOverrideUrlLoading();
        }
        // The hook runs before the base call and cannot change the result; whether the load is
        // overridden is decided entirely by WebViewClientImp.
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        BaseCommonWebViewPage page = findPage(view);
        if (page != null) {
            page.webViewOnReceivedError();
        }
    }
}
