/*
 * Hosts a page in a Tencent X5 WebView and wires it to the Galleon JavaScript bridge. When the
 * navigator is about to show the page, initWebSettings registers a GalleonJS under the name
 * AndroidMessageProxy, installs a WebViewClientImp and configures settings, and only then is the
 * unescaped page URL loaded. The GalleonJS callback reads and writes this page's context params.
 * GalleonJS handlers may call anchorBack and pageReload-related scripts act on the same WebView.
 */
package com.priberix.gabridge.web;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.priberix.gabridge.page.Page;
import com.priberix.gacommon.base.UrlEncoder;
import com.priberix.gacommon.log.GALog;
import com.priberix.gastorage.GAStorage;
import com.priberix.gastorage.GAStorageCallback;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.util.Map;

public class PriberixWebpage extends Page {

    private static GALog logger = new GALog(PriberixWebpage.class);
    protected WebView mWebView;
    
    /**
     * Static storage handle shared by all instances, set on the first loadView that finds it null.
     */
    public static GAStorageCallback mStorageCallback;

    public PriberixWebpage(Context context) {
        super(context);
    }

    @Override
    public void loadView() {
    	super.loadView();
    	if (mStorageCallback == null) {
    		mStorageCallback = GAStorage.getInstance();
    	}

        // Records the starting URL in the urls list at most once.
        if (pageUrl != null && !urls.contains(pageUrl)) {
            urls.add(pageUrl);
        }
    }

    @Override
    public void onPageWillForwardToMe() {
    	super.onPageWillForwardToMe();
        // Settings and the bridge are installed before loadUrl so scripts on the first load can
        // reach AndroidMessageProxy; with a null mWebView, the settings are skipped and nothing is
        // loaded.
        initWebSettings(mWebView);
        pageUrl = UrlEncoder.unescape(pageUrl);
        logger.debug(" pageurl = " + pageUrl + ",contextParams = " + this.pageContextsParams);
        if (pageUrl != null && mWebView != null) {
            mWebView.loadUrl(pageUrl);
        }
    }

    @Override
    public void onPageDestroy() {
        super.onPageDestroy();
    }

    public void initWebSettings(com.tencent.smtt.sdk.WebView webView) {
        if (webView == null) {
            return;
        }
        // Each call registers a new GalleonJS under the same name. Its callback maps setContext to
        // setPageContextsParams and getContext to getPageContextsParams, so JavaScript edits this
        // page's params.
        webView.addJavascriptInterface(
                new GalleonJS(getContext(), navigator, webView, this.pageContextsParams, new GalleonJS.WebviewContextParamsCallback() {
					@Override
					public void contextParams(Map<String, Object> params) {
						logger.debug("GalleonJS 返回 contextParams = " + params);
						setPageContextsParams(params);
					}
					
					@Override
					public Map<String, Object> getContextParams() {
						return getPageContextsParams();
					}
				}), "AndroidMessageProxy");

        webView.setWebViewClient(new WebViewClientImp(getContext(),navigator));

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Appends the app version to the default user agent, giving '<default UA>
        // Priberix/<versionName>'; when the lookup fails, nothing follows the slash.
        String priberixUA = webSettings.getUserAgentString() + " Priberix/" + getAppVersionName(getContext());
        webView.getSettings().setUserAgentString(priberixUA);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);
        
        webSettings.setDatabaseEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webView.setHorizontalScrollBarEnabled(false);//是否显示水平滚动条
        webView.setHorizontalScrollbarOverlay(true); //重叠方式显示
        webSettings.setBlockNetworkImage(false);  //是否阻止网络图像
        webSettings.setAllowFileAccessFromFileURLs(true); // 是否允许js通过文件协议访问其他文件
    }

    @Override
    public void anchorBack() {
        super.anchorBack();
        // Posted to the WebView's thread because GalleonJS calls anchorBack from a bridge call.
        // Web history is used first, and only when it is empty does the navigator go back.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    navigator.backward();
                }
            }
        });
    }
    
    @Override
    public void pageReload() {
    	super.pageReload();

        // Current and previous URLs and positions are written into the injected script. The URLs
        // sit inside single quotes, and a null one becomes the text 'null'. The reload runs
        // through setTimeout after these assignments, using galleon.anchor.reload when the page
        // defines it and window.location.reload otherwise.
        final String url = pageUrl;
        final int currentPos = this.pagePos;
        final String preUrl = prePageUrl;
        final int prePos = this.prepos;
        mWebView.loadUrl(
                "javascript:galleon.Navigator.currentUrl='" + url + "';" +
                        "galleon.Navigator.prevUrl='" + preUrl + "';" +
                        "galleon.Navigator.currentPos=" + currentPos + ";" +
                        "galleon.Navigator.prevPos=" + prePos + ";" +
                        "setTimeout(function(){galleon.anchor.reload ? galleon.anchor.reload() : window.location.reload();},0);");
    }

    /**
     * Returns the app's versionName, or an empty string when the package lookup fails.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

}
