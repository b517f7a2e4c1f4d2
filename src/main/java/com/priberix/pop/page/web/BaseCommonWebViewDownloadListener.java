/*
 * Hands each WebView download request to whatever app handles an ACTION_VIEW of its URL, logging
 * the URL, MIME type and length first. An empty or null URL is ignored. When no app can open the
 * URL, the failure is logged and not rethrown.
 */
package com.priberix.pop.page.web;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.smtt.sdk.DownloadListener;

/**
 * WebView 中的下载交给系统（浏览器等）处理
 */
public class BaseCommonWebViewDownloadListener implements DownloadListener {
    private static final String TAG = "WebViewDownload";

    private final Context mContext;

    public BaseCommonWebViewDownloadListener(Context context) {
        this.mContext = context;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        Log.d(TAG, "download url=" + url + ", mimetype=" + mimetype + ", length=" + contentLength);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK is needed because mContext may not be an Activity; starting an activity
            // from such a context without this flag fails.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no activity to open " + url, e);
        }
    }
}
