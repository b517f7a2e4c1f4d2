/*
 * Base for pages that host a WebView. initWebSettings applies the shared settings and exposes an
 * HtmlOut object as "HTMLOUT", through which page script reports share metadata one field at a
 * time. CommonWebClient calls clearShareInfo each time a page starts loading and forwards the load
 * callbacks to the webViewOn* hooks; these hooks are empty here, for subclasses to override.
 * actionShareForHtml later sends the collected title, description and URL to a WeChat friend chat.
 * The share fields are volatile because the @JavascriptInterface methods run on the WebView's
 * bridge thread rather than the UI thread.
 */
package com.priberix.pop.page.web;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.priberix.gacommon.base.ThreadUtils;
import com.priberix.pop.page.BasePage;
import com.priberix.pop.share.WxTool;
import com.tencent.smtt.sdk.WebView;

/**
 * H5 页面基类：WebView 设置、HTMLOUT 分享信息收集与分享、WebViewClient 回调（由 CommonWebClient 转发）。
 * 没有自己的布局。
 */
public abstract class BaseCommonWebViewPage extends BasePage {
    private static final String TAG = "BaseCommonWebViewPage";

    /** 微信分享场景：好友 */
    private static final int SHARE_SCENE = WxTool.SCENE_FRIEND;

    /** 要加载的 url */
    protected String mUrl;
    /** 最近加载完成的页面 url，页面没有 share_url 时用于分享 */
    protected String mSharePageUrl;

    /** 页面 meta 中的分享信息，由 HTMLOUT 在 JS 线程写入 */
    private volatile String mShareTitle;
    private volatile String mShareDesc;
    private volatile String mShareImageUri;
    private volatile String mShareUrl;
    private volatile String mShareId;
    private volatile String mShareType;
    private volatile String mMpId;
    private volatile String mMpPath;
    private volatile String mOnlyMp;
    private volatile String mMpImgUrl;

    public BaseCommonWebViewPage(Context context) {
        super(context);
    }

    /**
     * 通用 WebView 设置（WebViewUtils.initWebSettings）并注入 HTMLOUT
     */
    protected void initWebSettings(WebView webView) {
        // With a null webView, neither the settings nor HTMLOUT are applied.
        if (webView == null) {
            return;
        }
        WebViewUtils.initWebSettings(webView, this);
        // Page script must call the object by this exact name. Each call injects a new HtmlOut,
        // and all of them write into this page's fields.
        webView.addJavascriptInterface(new HtmlOut(), "HTMLOUT");
    }

    /**
     * 以页面 meta 中的分享信息分享到微信，没有 share_url 时分享当前页面 url
     */
    public void actionShareForHtml() {
        // The meta share_url wins; if it was never reported or is empty, mSharePageUrl is used
        // instead. If both are empty, nothing is shared.
        String url = TextUtils.isEmpty(mShareUrl) ? mSharePageUrl : mShareUrl;
        if (TextUtils.isEmpty(url)) {
            Log.w(TAG, "nothing to share");
            return;
        }
        Log.d(TAG, "share url=" + url + ", title=" + mShareTitle + ", desc=" + mShareDesc + ", image=" + mShareImageUri
                + ", id=" + mShareId + ", type=" + mShareType + ", mpId=" + mMpId + ", mpPath=" + mMpPath
                + ", onlyMp=" + mOnlyMp + ", mpImage=" + mMpImgUrl);
        // Only the URL, title and description reach WeChat; the image, id, type and mini-program
        // fields appear only in the log above. With no thumbnail passed, a null title or
        // description is sent as "".
        WxTool.shareWebPage(url, nonNull(mShareTitle), nonNull(mShareDesc), null, SHARE_SCENE);
    }

    /**
     * 新页面开始加载时清除上一页的分享信息（CommonWebClient 调用）
     */
    void clearShareInfo() {
        // Chained assignment resets all ten share fields, so metadata from the previous page
        // cannot leak into a share of the new one.
        mShareTitle = mShareDesc = mShareImageUri = mShareUrl = mShareId = mShareType = null;
        mMpId = mMpPath = mOnlyMp = mMpImgUrl = null;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    /**
     * Called only from processTitle and processUrL. A non-empty value shows the share button,
     * posted to the UI thread because the caller runs on the bridge thread. An empty value leaves
     * the button as it is.
     */
    private void onShareInfoArrived(String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        ThreadUtils.postOnUIThread(new Runnable() {
            @Override
            public void run() {
                showShareView(true);
            }
        });
    }

    public void webViewOnPageStarted(WebView view, String url) {
    }

    public void webViewOnPageFinished(WebView view, String url) {
    }

    public void webViewShouldOverrideUrlLoading() {
    }

    public void webViewOnReceivedError() {
    }

    public void setActionBarTitle(String title) {
    }

    public void showBackView(boolean visible) {
    }

    public void showShareView(boolean visible) {
    }

    /**
     * 以 "HTMLOUT" 注入页面，页面加载完成后 JS 把分享相关的 meta 内容逐个传回
     */
    public class HtmlOut {

        /**
         * Each process* call simply overwrites its field, so if script reports a value twice, the
         * later one wins.
         */
        @JavascriptInterface
        public void processTitle(String title) {
            mShareTitle = title;
            onShareInfoArrived(title);
        }

        @JavascriptInterface
        public void processDesc(String desc) {
            mShareDesc = desc;
        }

        @JavascriptInterface
        public void processImageUri(String imageUri) {
            mShareImageUri = imageUri;
        }

        @JavascriptInterface
        public void processUrL(String url) {
            mShareUrl = url;
            onShareInfoArrived(url);
        }

        @JavascriptInterface
        public void processId(String id) {
            mShareId = id;
        }

        @JavascriptInterface
        public void processType(String type) {
            mShareType = type;
        }

        @JavascriptInterface
        public void processMpId(String mpId) {
            mMpId = mpId;
        }

        @JavascriptInterface
        public void processMpPath(String mpPath) {
            mMpPath = mpPath;
        }

        @JavascriptInterface
        public void processOnlyMp(String onlyMp) {
            mOnlyMp = onlyMp;
        }

        @JavascriptInterface
        public void processMpImgUrl(String mpImgUrl) {
            mMpImgUrl = mpImgUrl;
        }
    }
}
