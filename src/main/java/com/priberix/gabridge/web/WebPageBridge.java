/*
 * Exposes navigation and URL-history calls to page JavaScript. Navigation methods post their work
 * to the UI thread through ThreadUtils and use the navigator from setNavigator. forward and
 * forwardCallback reply to the page by loading a javascript: URL in the WebView from setWebView.
 * pushState, popState and replaceState edit the urls list of the Page from setDMWebpage on the
 * calling thread, and topPage reads the navigator singleton directly. The setters must run before
 * JavaScript calls the methods that depend on them.
 */
package com.priberix.gabridge.web;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.priberix.gabridge.page.Page;
import com.priberix.gacommon.base.ThreadUtils;
import com.priberix.gacommon.base.UrlEncoder;
import com.priberix.gacommon.common.PageCallback;
import com.priberix.garouter.navigator.GANavigator;
import com.google.gson.Gson;
import com.tencent.smtt.sdk.WebView;

import java.util.Map;

public class WebPageBridge {

	private static final String TAG = WebPageBridge.class.getSimpleName();

	private WebView webView = null;
	private GANavigator navigator = null;
	private Page mPage = null;

	public void setWebView(WebView webView) {
		this.webView = webView;
	}

	public void setNavigator(GANavigator navigator) {
		this.navigator = navigator;
	}

	public void setDMWebpage(Page page) {
		this.mPage = page;
	}

	@JavascriptInterface
	public void forward(final String url) {
		ThreadUtils.postOnUIThread(new Runnable() {
            @Override
            public void run() {
                // When the forwarded page calls back, its params are encoded with UrlEncoder and
                // passed inside double quotes to com.priberix.Bridge.appPageCallback.
                navigator.forward(url, new PageCallback() {
                    @Override
                    public void callback(Map<String, String> param) {
                        String paramJson = UrlEncoder.encodeParams(param);
						webView.loadUrl("javascript:com.priberix.Bridge.appPageCallback(\"" + paramJson + "\")");
                    }
                }, null);
            }
        });
	}

	@JavascriptInterface
	public void backward(final String param) {
		ThreadUtils.postOnUIThread(new Runnable() {
            @Override
            public void run() {
                navigator.backward(param);
            }
        });
	}

	@JavascriptInterface
	public void pushFlow() {
		ThreadUtils.postOnUIThread(new Runnable() {
            @Override
            public void run() {
                navigator.pushFlow();
            }
        });
	}

	@JavascriptInterface
	public void popFlow(final String param) {
		ThreadUtils.postOnUIThread(new Runnable() {
            @Override
            public void run() {
                navigator.popFlow(param);
            }
        });
	}

	@JavascriptInterface
	public void callback(final String param) {
		ThreadUtils.postOnUIThread(new Runnable() {
            @Override
            public void run() {
                navigator.callback(param);
            }
        });
	}

	@JavascriptInterface
	public void registRedirect(final String fromUrl, final String toUrl) {
		ThreadUtils.postOnUIThread(new Runnable() {
            @Override
            public void run() {
                GANavigator.registRedirect(fromUrl, toUrl);
            }
        });
	}

	@JavascriptInterface
	public String topPage(final int offset) {
		// Runs synchronously against GANavigator.getInstance rather than the injected navigator,
		// returning the URL of the page at that offset from the top, or null when there is none.
		Page topPage = (Page)GANavigator.getInstance().getTopPage(offset);
		String result = null;
		if(topPage != null){
			result = topPage.getPageUrl();
		}
		return result;
	}

	@JavascriptInterface
	public void pushState(String urlPath){
		Log.d(TAG, "Js 调用Java pushState() urlPath : " + urlPath);
		if(mPage!=null && mPage.getUrls()!=null) {
			// Adds the path only if it is absent, so pushing the same path twice leaves one entry.
			if(!mPage.getUrls().contains(urlPath)) {
				mPage.getUrls().add(urlPath);
			}
		}
	}

	@JavascriptInterface
	public void popState(){
		Log.d(TAG, "Js 调用Java popState() popState  ");

		if(mPage!=null && mPage.getUrls()!=null && mPage.getUrls().size() >0) {
			// Removes the newest entry; an empty or missing list is left untouched.
			mPage.getUrls().remove(mPage.getUrls().size() - 1);
		}
	}

	@JavascriptInterface
	public void replaceState(String newPath){
		Log.d(TAG, "Js 调用Java pushState() urlPath : " + newPath);
		if(mPage!=null && mPage.getUrls()!=null) {
			// Swaps the newest entry for newPath, so [a, b] becomes [a, c] after replaceState(c),
			// and an empty list becomes [c].
			if(mPage.getUrls().size() >0) {
				mPage.getUrls().remove(mPage.getUrls().size() - 1);
			}
			mPage.getUrls().add(newPath);
		}
	}

	@JavascriptInterface
	public void forwardCallback(final String url, final String callback){
		ThreadUtils.postOnUIThread(new Runnable() {
			@Override
			public void run() {
				navigator.forward(url, new PageCallback() {
					@Override
					public void callback(Map<String, String> param) {
						// A null result skips the reply; otherwise the JavaScript function named
						// by callback is invoked with the params as Gson JSON inside single
						// quotes.
						if(param != null){
							String dataJson = "javascript:" + callback + "('" + new Gson().toJson(param) + "')";
                            webView.loadUrl(dataJson);
						}
					}
				});
			}
		});
	}

}
