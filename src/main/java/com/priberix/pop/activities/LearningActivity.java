/*
 * Web page viewer. startAction puts the URL, a title-bar flag and an optional title into the
 * intent, and initData reads them back. initData optionally shows the title bar, configures the
 * WebView and loads the URL with headers built from the stored account and app info. The back
 * image and the system back key share onBackPressed, which steps back through the WebView history
 * before finishing the activity.
 */
package com.priberix.pop.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priberix.pop.R;
import com.priberix.pop.base.POPApp;
import com.priberix.pop.model.UserInfo;
import com.priberix.pop.sp.AccountPreference;
import com.priberix.pop.utils.ComUtil;
import com.priberix.pop.utils.StringUtil;

import java.util.HashMap;

public class LearningActivity extends BaseActivity implements View.OnClickListener {

  /**
   * Intent extra keys shared by both startAction overloads and initData.
   */
  private static final String URL = "url";
  private static final String SHOW_TITLE_BAR = "show_title_bar";
  private static final String TITLE = "title";

  /**
   * With no title extra, initData shows a built-in default title when the bar is visible.
   */
  public static void startAction(Context ctx, String url, boolean showTitleBar) {
    Intent intent = new Intent(ctx, LearningActivity.class);
    intent.putExtra(URL, url);
    intent.putExtra(SHOW_TITLE_BAR, showTitleBar);
    ctx.startActivity(intent);
  }

  public static void startAction(Context ctx, String url, boolean showTitleBar, String title) {
    Intent intent = new Intent(ctx, LearningActivity.class);
    intent.putExtra(URL, url);
    intent.putExtra(SHOW_TITLE_BAR, showTitleBar);
    intent.putExtra(TITLE, title);
    ctx.startActivity(intent);
  }

  /**
   * Looked up by hand in initData, not bound; tv_title stays null unless the title bar is shown.
   */
  WebView wv;
  ProgressBar progressBar;
  TextView tv_title;

  @Override protected int getLayoutRes() {
    return R.layout.activity_question;
  }

  @Override protected void initData() {
    // The flag defaults to false, so an intent without it shows no title bar and leaves the back
    // image unwired.
    boolean showTitleBar = getIntent().getBooleanExtra(SHOW_TITLE_BAR, false);
    if (showTitleBar) {
      findViewById(R.id.titlebar_root).setVisibility(View.VISIBLE);
      tv_title = (TextView) findViewById(R.id.tv_title);
      tv_title.setVisibility(View.VISIBLE);
      String title = getIntent().getStringExtra(TITLE);
      // A null or empty title falls back to the default text.
      if (!StringUtil.isEmpty(title)) {
        tv_title.setText(title);
      } else {
        tv_title.setText("\u591a\u70b9\u4e91\u5b66\u5802");
      }
      ImageView iv_left = (ImageView) findViewById(R.id.iv_left);
      iv_left.setVisibility(View.VISIBLE);
      iv_left.setOnClickListener(this);
    }

    wv = (WebView) findViewById(R.id.wv);
    progressBar = (ProgressBar) findViewById(R.id.progressBar);
    WebSettings settings = wv.getSettings();
    settings.setUseWideViewPort(true);
    settings.setJavaScriptEnabled(true);
    settings.setDomStorageEnabled(true);
    settings.setDatabaseEnabled(true);
    settings.setAppCacheEnabled(true);
    settings.setAllowFileAccess(true);
    settings.setPluginState(WebSettings.PluginState.ON);
    // Lets embedded media start without a tap on API 17 and later, where this setting exists.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      settings.setMediaPlaybackRequiresUserGesture(false);
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
    }

    wv.setWebViewClient(new WebViewClient() {
      // Any certificate error cancels the load instead of proceeding.
      @Override public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();
      }

      // Hides the bar when a page finishes; nothing in this class shows it again for later loads.
      @Override public void onPageFinished(WebView view, String url) {
        progressBar.setVisibility(View.INVISIBLE);
      }
    });
    wv.setWebChromeClient(new WebChromeClient() {
      // Supplies the image drawn for a video element before playback, in place of the WebView
      // default.
      @Override public Bitmap getDefaultVideoPoster() {
        return BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ic_media_video_poster);
      }
    });
    // The headers from getHeader go only with this first request; links followed inside the page
    // load without them.
    wv.loadUrl(getIntent().getStringExtra(URL), getHeader());
  }

  /**
   * Builds a fresh map on each call, so the timestamp reflects the moment of loading. The token is
   * added only when non-empty; every other key is always present. userInfo is dereferenced
   * directly, so a stored account object is required.
   */
  private HashMap<String, String> getHeader() {
    HashMap<String, String> map = new HashMap<>();
    UserInfo userInfo = AccountPreference.getInstance().getAccount();
    if (!ComUtil.isEmpty(userInfo.token)) {
      map.put("token", userInfo.token);
    }
    map.put("versionName", ComUtil.getVersionName(POPApp.context));
    map.put("versionCode", ComUtil.getVersionCode(POPApp.context));
    map.put("sysVersion", ComUtil.getSysVersion());
    map.put("platform", "ANDROID");
    map.put("device", ComUtil.getDevice());
    map.put("apiVersion", "2.0.0");
    map.put("sign", "");
    // Epoch milliseconds turned into a decimal string by concatenation.
    map.put("timestamp", System.currentTimeMillis() + "");
    map.put("appCode", POPApp.flavorConfig.getAppCode());
    map.put("appType", "4");
    return map;
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.iv_left:
        onBackPressed();
        break;
    }
  }

  /**
   * For example, after two links are followed inside the page, two presses go back through them
   * and a third closes the screen.
   */
  @Override public void onBackPressed() {
    if (wv.canGoBack()) {
      wv.goBack();
    } else {
      finish();
    }
  }
}
