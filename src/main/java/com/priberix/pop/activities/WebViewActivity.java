/*
 * Loads one URL in a WebView with JavaScript, DOM storage and database storage enabled, sending
 * ApiManager.headers() with that first request. It can optionally show a title bar that starts as
 * "常见问题" and then switches to each page's own title once the page reports one. The back icon and
 * the system back key share onBackPressed, which steps back through the WebView history before
 * closing the screen. The URL and the title-bar flag arrive only through the extras that
 * startAction sets.
 */
package com.priberix.pop.activities;

import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.priberix.pop.R;
import com.priberix.pop.http.ApiManager;

/**
 * A plain page viewer (used for the help/QA page). Same screen as LearningActivity: an optional
 * title bar whose back icon walks the page history, and a WebView loaded with the app headers.
 */
public class WebViewActivity extends BaseActivity {

    /**
     * Extra keys shared by startAction, which writes them, and initData, which reads them.
     */
    private static final String URL = "url";
    private static final String SHOW_TITLE_BAR = "show_title_bar";

    @BindView(R.id.titlebar_root)
    View titlebar_root;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.iv_left)
    ImageView iv_left;
    @BindView(R.id.wv)
    WebView wv;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    public static void startAction(Context ctx, String url, boolean showTitleBar) {
        Intent intent = new Intent(ctx, WebViewActivity.class);
        intent.putExtra(URL, url);
        intent.putExtra(SHOW_TITLE_BAR, showTitleBar);
        ctx.startActivity(intent);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_question;
    }

    @Override
    protected void initData() {
        // A missing extra reads as false, so the title bar keeps its layout visibility.
        if (getIntent().getBooleanExtra(SHOW_TITLE_BAR, false)) {
            titlebar_root.setVisibility(View.VISIBLE);
            tv_title.setText("常见问题");
            tv_title.setVisibility(View.VISIBLE);
            iv_left.setVisibility(View.VISIBLE);
        }

        WebSettings settings = wv.getSettings();
        settings.setUseWideViewPort(true);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);

        // A certificate error cancels the load instead of proceeding. The progress bar is hidden
        // only in onPageFinished, so it stays visible until a page finishes loading.
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The title bar follows the page's own title once it has one.
                if (!TextUtils.isEmpty(title)) {
                    tv_title.setText(title);
                }
            }
        });
        // The headers apply only to this initial request, so links the user follows inside the
        // page are loaded without the token and app headers.
        wv.loadUrl(getIntent().getStringExtra(URL), ApiManager.headers());
    }

    @OnClick({R.id.iv_left})
    void click(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                // Routing the icon through onBackPressed makes it behave exactly like the back
                // key.
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // For example, after following two links, the first two back presses return through the
        // history and the third closes the screen.
        if (wv.canGoBack()) {
            wv.goBack();
        } else {
            finish();
        }
    }
}
