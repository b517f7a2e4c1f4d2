/*
 * Routes navigation inside a WebView. setHostconfigMap installs one static host map that every
 * instance shares. shouldOverrideUrlLoading first rewrites and reloads any URL whose host is
 * mapped, then leaves web schemes to the WebView, and forwards every other scheme to the
 * GANavigator. The map is swapped as a whole object, so a lookup sees either the old map or the
 * new one, never one that is half filled.
 */
package com.priberix.gabridge.web;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.priberix.gacommon.log.GALog;
import com.priberix.garouter.navigator.GANavigator;
import com.google.gson.Gson;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Galleon 的 WebViewClient：
 * 1. host 映射（host.json 的 localHosts，本地 host -> 替换 host），页面内跳转到映射中的 host 时改写后加载；
 * 2. 非 http(s)/file 的链接（app://、rn:// 等）交给 GANavigator 打开。
 */
public class WebViewClientImp extends WebViewClient {

    private static GALog logger = new GALog(WebViewClientImp.class);

    /** 本地 host -> 替换 host，整体替换，读写不加锁 */
    private static volatile Map<String, String> sHostMap = Collections.emptyMap();

    protected Context mContext;
    protected GANavigator mNavigator;

    public WebViewClientImp(Context context, GANavigator navigator) {
        this.mContext = context;
        this.mNavigator = navigator;
    }

    /**
     * 设置 host 映射（key 为本地 host，value 为替换的 host），取代之前的映射。
     * 调用方可能传入 Gson 解析出的原始 Map，这里按 String 复制。
     */
    public static void setHostconfigMap(Map<String, String> hostconfigMap) {
        if (hostconfigMap == null) {
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) hostconfigMap).entrySet()) {
            // Keys are lowercased with Locale.US, and mappedHost lowercases the URL host the same
            // way, so lookups ignore case. Entries with a null key or a null value are dropped.
            if (entry.getKey() != null && entry.getValue() != null) {
                map.put(entry.getKey().toString().toLowerCase(Locale.US), entry.getValue().toString());
            }
        }
        sHostMap = map;
        logger.debug("host map: %s", map);
    }

    /**
     * url 的 host 在 host 映射中时返回 true
     */
    public static boolean needInterceptToLocal(String url) {
        return mappedHost(url) != null;
    }

    /**
     * map 的 JSON，UTF-8 字节；map 为 null 时返回 null
     */
    public static byte[] getSerializedBytes(Map<String, Object> map) {
        if (map == null) {
            return null;
        }
        return new Gson().toJson(map).getBytes(StandardCharsets.UTF_8);
    }

    /**
     * 调用方的字节流已是 UTF-8，原样返回
     */
    public static InputStream utf8filte(InputStream in) {
        return in;
    }

    private static String mappedHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // getHost is null for URLs that have no authority, such as mailto:x or a relative path, so
        // those are never mapped.
        String host = Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        return sHostMap.get(host.toLowerCase(Locale.US));
    }

    /**
     * 按 host 映射改写 url，不需要改写时返回 null
     */
    static String rewriteUrl(String url) {
        String newHost = mappedHost(url);
        if (newHost == null) {
            return null;
        }
        Uri uri = Uri.parse(url);
        String userInfo = uri.getEncodedUserInfo();
        String authority = (userInfo != null ? userInfo + "@" : "") + newHost
                + (uri.getPort() != -1 && !newHost.contains(":") ? ":" + uri.getPort() : "");
        String newUrl = uri.buildUpon().encodedAuthority(authority).build().toString();
        // When the rebuilt URL equals the input, for example a host mapped to itself, this returns
        // null and the URL is not reloaded.
        return newUrl.equals(url) ? null : newUrl;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String newUrl = rewriteUrl(url);
        // Returning true after loadUrl cancels the original load, so only the rewritten URL is
        // fetched.
        if (newUrl != null) {
            logger.debug("host map: %s -> %s", url, newUrl);
            view.loadUrl(newUrl);
            return true;
        }
        String scheme = Uri.parse(url).getScheme();
        scheme = scheme == null ? "" : scheme.toLowerCase(Locale.US);
        if (scheme.equals("http") || scheme.equals("https") || scheme.equals("file")
                || scheme.equals("javascript") || scheme.equals("about") || scheme.equals("data") || scheme.equals("blob")) {
            return false;
        }
        // With no navigator, unknown schemes fall back to the WebView's default handling.
        if (mNavigator == null) {
            return false;
        }
        logger.debug("forward %s", url);
        mNavigator.forward(url);
        return true;
    }
}
