/*
 * Hosts a Tencent X5 WebView as a navigable page: each time the page is forwarded to, the view is
 * configured, login cookies are planted for the shop site domain when a URL is present, and
 * pageUrl is loaded. The static initWebSettings attaches a navigation client, exposes two Java
 * objects to page scripts and tunes the web settings. Back presses walk the web history before the
 * page itself gives way.
 */
package com.priberix.pop.page.web;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.priberix.gabridge.web.GalleonJS;
import com.priberix.gabridge.web.WebPageBridge;
import com.priberix.gabridge.web.WebViewClientImp;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.pop.Main;
import com.priberix.pop.page.BasePage;
import com.priberix.pop.util.AndroidUtil;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Map;

/**
 * 通用网页
 */
public class CommonWebPage extends BasePage {
    private WebView mWebView;

    public CommonWebPage(Context context) {
        super(context);
    }

    @Override
    public void onPageInit() {
        super.onPageInit();
    }

    @Override
    public void onPageWillForwardToMe() {
        super.onPageWillForwardToMe();

        // Settings and JS interfaces are applied before loadUrl, since objects added with
        // addJavascriptInterface are only visible to pages loaded after the call.
        initWebSettings(mWebView, this);
        if (!TextUtils.isEmpty(pageUrl)) {
            // The cookie string comes from the stored login ticket. With an empty pageUrl no
            // cookies are written, though loadUrl is still called.
            WebCookieUtil.addCookie(this, ".shopsite.example", WebCookieUtil.getCookieValue(this));
        }
        mWebView.loadUrl(pageUrl);

    }

    @Override
    public boolean onEnableBackPressed() {
        // Returns false after stepping back one history entry, so the web view consumes the back
        // press; returns true only when no history is left.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return false;
        }

        return true;
    }

    /**
     * A null view returns untouched. page supplies the context and holds the context params that
     * the GalleonJS bridge reads and replaces.
     */
    public static void initWebSettings(WebView webView, final BasePage page) {
        if (webView == null) {
            return;
        }
        webView.setWebViewClient(new WebViewClientImp(page.getContext(), GANavigator.getInstance()));
        WebPageBridge pageBridge = new WebPageBridge();
        pageBridge.setNavigator(Main.getInstance().getNavigator());
        pageBridge.setWebView(webView);
        webView.addJavascriptInterface(pageBridge, "pageBridge");
        GalleonJS mGalleonJS = new GalleonJS(page.getContext(), Main.getInstance().getNavigator(), webView, page.pageContextsParams, new GalleonJS.WebviewContextParamsCallback() {

            // Page scripts push new context params through contextParams, which replaces the
            // page's copy; getContextParams hands back the current copy.
            @Override
            public void contextParams(Map<String, Object> contextParams) {
                logger.debug("GalleonJS 返回 contextParams = " + contextParams);
                page.setPageContextsParams(contextParams);
            }

            @Override
            public Map<String, Object> getContextParams() {
                return page.getPageContextsParams();
            }
        });
        Map<String, Object> webviewInfo = new HashMap<>();
        mGalleonJS.setWebViewInfo(webviewInfo);
        webView.addJavascriptInterface(mGalleonJS, "AndroidMessageProxy");


        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Appends the app tag to the stock agent, so a version name of 2.1 yields '<default agent>
        // Pop/2.1'.
        String userAgent = webSettings.getUserAgentString() + " Pop/" + AndroidUtil.getAppVersionName();
        webSettings.setUserAgentString(userAgent);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webSettings.setDomStorageEnabled(true);

        webSettings.setDomStorageEnabled(true);

        webSettings.setAppCacheEnabled(true);

        // 可允许Content URL访问
        webSettings.setAllowContentAccess(true);

        // 允许访问文件
        webSettings.setAllowFileAccess(true);

        // Enable and setup the database API
        webSettings.setDatabaseEnabled(true);

        // Enable plugins
        webSettings.setPluginState(WebSettings.PluginState.ON);

        // Hide the horizontal scrollbar
        webView.setHorizontalScrollBarEnabled(false);
        webView.setHorizontalScrollbarOverlay(true);

        // Load images automatically only on Android 4.4 (KitKat) and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setLoadsImagesAutomatically(true);
        } else {
            webSettings.setLoadsImagesAutomatically(false);
        }
    }

}
