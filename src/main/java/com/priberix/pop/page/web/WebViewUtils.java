/*
 * Decides per URL whether an X5 WebView may use its cache, based on a query flag or a host
 * whitelist kept in shared preferences. It also offers a full WebView setup and a helper that
 * appends encoded parameters to a URL. The whitelist is written by updateWebviewCacheWhiteList and
 * read back on each needCache call, so a new list applies to the next setWebViewCacheMode.
 * initWebSettings here exposes three Java objects to page scripts and adds a download listener.
 */
package com.priberix.pop.page.web;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.priberix.gabridge.web.GalleonJS;
import com.priberix.gabridge.web.WebPageBridge;
import com.priberix.gacommon.base.UrlEncoder;
import com.priberix.pop.Main;
import com.priberix.pop.page.BasePage;
import com.priberix.pop.page.web.js.DMWebBridge;
import com.priberix.pop.util.AndroidUtil;
import com.priberix.pop.util.SharedPrefsHelper;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.util.Map;

public class WebViewUtils {
    private static final String TAG = "WebViewUtils";

    /**
     * Preference key under which the whitelist is stored as one ';'-separated string of host
     * prefixes.
     */
    private static final String SPF_KEY = "webview_cache_white_list";

    /**
     * 更新webview白名单列表
     */
    public static void updateWebviewCacheWhiteList(String whiteList) {
        Log.d(TAG, "update white list --> " + whiteList);
        // A null or empty list is ignored, so the stored list stays as it was.
        if (TextUtils.isEmpty(whiteList))
            return;

        SharedPrefsHelper.setKeyValue(SPF_KEY, whiteList);
        Log.d(TAG, "white list updated to --> " + whiteList);
    }

    /**
     * 获取白名单列表,以";"分隔
     */
    private static String[] getWebViewCacheWhiteList() {
        String whiteListStr = SharedPrefsHelper.getValue(SPF_KEY);
        // When nothing is stored the result is null, which needCache treats as having no
        // whitelist.
        if (TextUtils.isEmpty(whiteListStr))
            return null;

        String[] httpsWhiteList = whiteListStr.split(";");
        return httpsWhiteList;
    }

    /**
     * 判断url是否满足webview需要开启默认缓存的条件：
     * 1. 在服务端配置中的白名单中
     * 2. URL中带有appCacheMode=default
     *
     * @return 是：true，否：false
     */
    private static boolean needCache(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        // The flag is a plain substring test anywhere in the URL, and it is checked before the
        // whitelist is read.
        if (url.contains("appCacheMode=default")) {
            return true;
        }

        // 获取白名单列表
        String[] whiteList = getWebViewCacheWhiteList();
        if (whiteList == null) {
            return false;
        }

        for (String entry : whiteList) {
            if (!TextUtils.isEmpty(entry)) {
                if (url.startsWith("http://" + entry) || url.startsWith("https://" + entry)){
                    return true;
                }
            }

        }

        return false;
    }

    /**
     * 设置webview缓存模式
     */
    public static void setWebViewCacheMode(WebView webview, String url) {
        // Whitelisted or flagged URLs use normal caching; every other URL loads without the cache.
        if (needCache(url)) {
            Log.d(TAG, "set webview[" + url + "] cache mode --> LOAD_DEFAULT");
            webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            Log.d(TAG, "set webview[" + url + "] cache mode --> LOAD_NO_CACHE");
            webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
    }


    /**
     * Unlike CommonWebPage.initWebSettings, this sets no WebViewClient and no GalleonJS webview
     * info, but adds a 'webBridge' interface, a wide viewport and a download listener. A null view
     * returns untouched.
     */
    public static void initWebSettings(WebView webView, final BasePage page) {
        if (webView == null) {
            return;
        }
        WebPageBridge pageBridge = new WebPageBridge();
        pageBridge.setNavigator(Main.getInstance().getNavigator());
        pageBridge.setWebView(webView);
        webView.addJavascriptInterface(pageBridge, "pageBridge");

        // The callback keeps the page's context params shared with page scripts: pushes replace
        // them, and reads return the current ones.
        GalleonJS mGalleonJS = new GalleonJS(page.getContext(), Main.getInstance().getNavigator(), webView, page.pageContextsParams, new GalleonJS.WebviewContextParamsCallback() {

            @Override
            public void contextParams(Map<String, Object> contextParams) {
                Log.d(TAG, "GalleonJS 返回 contextParams = " + contextParams);
                page.setPageContextsParams(contextParams);
            }

            @Override
            public Map<String, Object> getContextParams() {
                return page.getPageContextsParams();
            }
        });
        webView.addJavascriptInterface(mGalleonJS, "AndroidMessageProxy");


        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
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
        // Wide viewport with overview mode lays the page out at its viewport width and zooms out
        // to fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webView.addJavascriptInterface(new DMWebBridge(page.getContext(), page), "webBridge");

        webView.setDownloadListener(new BaseCommonWebViewDownloadListener(page.getContext()));
    }

    /**
     * 为URL拼接Map中的参数列表
     *
     * @param url      url
     * @param paramMap url param
     * @return 返回拼接后的URL
     */
    public static String getUrlWithParams(String url, Map<String, Object> paramMap) {
        // A null url, a null map or an empty map returns url unchanged.
        if (url == null || paramMap == null || paramMap.size() <= 0) {
            return url;
        }

        String outUrl;
        if (url.startsWith("http") && url.contains("#")) {
            // Only a ':' after the '#' starts the hash arguments (as UrlDecoder reads them).
            if (url.substring(url.indexOf("#")).contains(":")) {
                outUrl = url + "&";
            } else {
                outUrl = url + ":";
            }
        } else if (url.contains("?")) {
            outUrl = url + "&";
        } else {
            outUrl = url + "?";
        }
        return outUrl + UrlEncoder.encodeObjParams(paramMap);
    }
}
