/*
 * Hosts an H5 page in the smtt WebView under a configurable native action bar, status-bar strip,
 * progress bar, loading overlay and empty/error view. Setup runs in two steps: onPageInit builds
 * the title-bar config and registers for events and keyboard changes, then onPageWillForwardToMe
 * installs the web clients and the GalleonAnchor JS bridge and loads mUrl. Back and reload are
 * round trips: native code injects a probe script, the page answers through a @JavascriptInterface
 * method on a non-UI thread, and the answer is handled on the UI thread to either let H5 act or
 * fall back to native history or navigation. Login, logout and token-out events only set
 * needReload, which the next reload uses to rewrite the cookie and reload. Finished page loads are
 * recorded in loadUrls to drive page-view reports and referers.
 */
package com.priberix.pop.page.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.priberix.gabridge.web.WebViewClientImp;
import com.priberix.gacommon.base.ThreadUtils;
import com.priberix.gawatchtower.event.GAWatchTowerBaseEvent;
import com.priberix.pop.Main;
import com.priberix.pop.MainActivity;
import com.priberix.pop.R;
import com.priberix.pop.business.event.TokenOutEvent;
import com.priberix.pop.business.user.UserListener;
import com.priberix.pop.util.AndroidUtil;
import com.priberix.pop.util.EmptyStatus;
import com.priberix.pop.util.StatusBarHelper;
import com.priberix.pop.view.common.EmptyView;
import com.priberix.pop.view.common.LoadingView;
import com.priberix.pop.view.common.WebActionBar;
import com.google.gson.Gson;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("SetJavaScriptEnabled")
public class CommonWebViewPage extends BaseCommonWebViewPage implements WebActionBar.MenuListener, UserListener {
    private static final String TAG = "BaseCommonWebViewPage";

    /**
     * Values for setStatusBar as read by setPageStatusBar: only "hide" is compared, and "show" or
     * any other non-empty value takes the same path, which applies statusBarColor.
     */
    public static final String PAGE_PARAMS_SET_STATUS = "setStatusBar";
    public static final String PAGE_PARAMS_HIDE_STATUS_HIDE = "hide";
    public static final String PAGE_PARAMS_HIDE_STATUS_SHOW = "show";
    /**
     * 导航栏Action视图
     */
    private WebActionBar mCustomActionBar;
    /**
     * 空白页
     */
    private EmptyView mEmptyView;
    /**
     * web容器布局
     */
    private FrameLayout webviewContainer;
    private View mStatusBarView;
    /**
     * webview加载进度
     */
    private ProgressBar mProgressBar;

    /**
     * 导航栏视图
     */
    private View mActionBarView;

    /**
     * 自定义webview
     */
    private WebView mWebView;
    /**
     * web动态配置
     */
    private DMPageConfig config;
    /**
     * 是否显示分享按钮
     */
    private String dmShowShare;
    /**
     * h5页面的actionbar的title
     */
    private String dmTitle;
    /**
     * h5页面的是否现实自己的导航条配置参数
     */
    private String dmShowTitleBar;
    /**
     * 当前页面状态栏设置，hide时隐藏状态栏
     */
    private String setStatusBar;
    /**
     * 当前页面状态栏的颜色设置
     */
    private String statusBarColor;
    /**
     * 加载中视图
     */
    private LoadingView loadingView;
    /**
     * Fragment-free urls of pages that finished loading, in first-load order and without
     * duplicates; its size decides whether hiding the page reports the last H5 url itself or
     * defers to the base class.
     */
    private List<String> loadUrls = new ArrayList<>();
    /**
     * Pending multi-file callback from onShowFileChooser; it is answered once in onActivityResult,
     * or with null when a new chooser replaces it, and then cleared so it is never answered twice.
     */
    public ValueCallback<Uri[]> uploadMessage;

    /**
     * 为true时页面加载完成后不关闭加载中视图
     */
    private boolean isWebControlLoading = false;
    /**
     * Single-Uri callback stored by the openFileChooser variants; answered and cleared by the
     * pre-Lollipop branch of onActivityResult.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Request codes for startActivityForResult: FILECHOOSER_RESULTCODE pairs with mUploadMessage
     * and REQUEST_SELECT_FILE with uploadMessage; onActivityResult picks the branch by SDK level
     * first, then by code.
     */
    private static final int FILECHOOSER_RESULTCODE = 2;
    public static final int REQUEST_SELECT_FILE = 100;
    /**
     * Set by webViewOnReceivedError below API 23 so the following webViewOnPageFinished shows the
     * failure view instead of the content; cleared when the user taps the empty view's refresh
     * button.
     */
    private boolean mLoadPagerError = false;
    /**
     * When true, the native fallback back action calls the page's appBackClick() instead of using
     * WebView history.
     */
    public  boolean _isSecondPage = false;
    /**
     * Last keyboard state sent to JS, so appKeyboardShow is only called when the state flips.
     */
    private boolean isKeyboardShown = false;

    /**
     * Set by login, logout and TokenOutEvent; pageReload then rewrites the cookie, and the native
     * reload path in checkGalleonAnchorReload consumes and clears it.
     */
    private boolean needReload = false;
    /**
     * 水印相关
     */
    private boolean isShowWatermark;
    private View waterMarkView;
    private String watermarkAlpha;
    private String watermarkFontOfColor;
    private String watermarkFontOfSize;
    private String watermarkText;

    private StatusBarHelper mStatusBarHelper;
    /**
     * The status bar helper is only obtained, and switched to dark style, when hosted by
     * MainActivity; in any other context mStatusBarHelper stays null.
     */
    public CommonWebViewPage(Context context){
        super(context);
        if(context instanceof MainActivity){
            mStatusBarHelper = ((MainActivity)context).getStatusBarHelper();
            mStatusBarHelper.setBarDarkStyle();
        }
    }

    public WebView getmWebView() {
        return mWebView;
    }

    /**
     * 初始化H5或第三方传入的标题信息
     */
    private void initTitleBarConfig() {
        // Starts from the action bar's current title config and overrides it from the dm* values:
        // a non-empty dmTitle replaces the title text, any non-empty dmShowShare other than
        // "false" (for example "true" or "1") appends a share item, and only the exact string
        // "false" for dmShowTitleBar hides the bar, so an empty or null value shows it.
        config = new DMPageConfig();
        config.titleBar = mCustomActionBar.getConfig();
        if (!TextUtils.isEmpty(dmTitle)) {
            config.titleBar.title.text = dmTitle;
        }
        if (!TextUtils.isEmpty(dmShowShare) && !"false".equals(dmShowShare)) {
            config.titleBar.rightMenu.add(new DMPageConfig.ConfigItem("share"));
        }

        if (!TextUtils.isEmpty(dmShowTitleBar) && "false".equals(dmShowTitleBar)) {
            config.titleBar.show = false;
        } else {
            config.titleBar.show = true;
        }
    }

    public DMPageConfig getConfig() {
        return config;
    }

    /**
     * 对配置过的属性进行刷新
     *
     * @param config
     */
    public void setConfig(final DMPageConfig config) {
        // A null config is rejected and the current one is kept.
        if (config == null) {
            Log.e(TAG, "Can NOT set page config to NULL !!!!");
            return;
        }
        this.config = config;
        // The field is assigned at once but views are only touched on the UI thread; the runnable
        // reads the field rather than the parameter, so after two quick calls both runnables apply
        // the later config.
        ThreadUtils.postOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (CommonWebViewPage.this.config != null) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) webviewContainer.getLayoutParams();
                    if (CommonWebViewPage.this.config.titleBar != null && CommonWebViewPage.this.config.titleBar.overlayContent) {
                        // Passing 0 as the anchor removes the BELOW rule, so with overlayContent
                        // the web container starts at the top of its parent and the action bar
                        // sits over it; otherwise the container is placed below mActionBarView.
                        layoutParams.addRule(RelativeLayout.BELOW, 0);
                    } else {
                        layoutParams.addRule(RelativeLayout.BELOW, R.id.mActionBarView);
                    }
                    webviewContainer.setLayoutParams(layoutParams);

                    mCustomActionBar.setConfig(CommonWebViewPage.this.config.titleBar);

                }
            }
        });
    }

    @Override
    public void onPageInit() {
        super.onPageInit();
        Log.d(TAG, "dmShowShare:" + dmShowShare);
        Log.d(TAG, "dmTitle:" + dmTitle);
        initTitleBarConfig();
        mCustomActionBar.setMenuListener(this);
        // Registered here and unregistered in onPageDestroy; onEventMainThread receives events
        // only between the two.
        EventBus.getDefault().register(this);
        // The loading overlay is added on top of the page and stays until webViewOnPageFinished
        // (unless isWebControlLoading), webViewOnReceivedError or the failure view dismisses it.
        loadingView = new LoadingView(getContext());
        addView(loadingView);
        loadingView.showLoading(true);
        final KeyboardRelativeLayout mRootLayout = (KeyboardRelativeLayout) findViewById(R.id.rootLayout);
        mRootLayout.setSoftKeyboardListener(new KeyboardRelativeLayout.OnSoftKeyboardListener() {
            @Override
            public void onSoftKeyboardChange() {
                // A covered height larger than a third of the screen counts as the keyboard: on a
                // 1920 px screen the threshold is 640, so an 820 px covered height reports shown,
                // while a 100 px change does not.
                int screenHeight = AndroidUtil.getScreenHeight(getContext());
                int threshold = screenHeight / 3;
                int keybordHeight = getKeyboardHeight(mRootLayout);
                boolean keyboardShown = false;
                if(keybordHeight > threshold) {
                    keyboardShown = true;
                }
                final DisplayMetrics metrics = AndroidUtil.getDisplayMetrics(getContext());
                float density = metrics.density;
                Log.d(TAG, "keybordHeight=" + keybordHeight + ",threshold=" + threshold);
                if(keyboardShown != isKeyboardShown){
                    // Sends the shown flag, the covered height passed through AndroidUtil.px2dip,
                    // and the display density to the page's appKeyboardShow function.
                    mWebView.loadUrl("javascript:appKeyboardShow(" + keyboardShown + "," + AndroidUtil.px2dip(getContext(), keybordHeight) + "," + density + ")");
                    Log.d(TAG,"keyboard show -->" + keyboardShown + ", height=" + AndroidUtil.px2dip(getContext(), keybordHeight) + ",density=" + density);
                }

                isKeyboardShown = keyboardShown;
            }
        });

        mCustomActionBar.refresh();
        isShowWatermark = true;

    }

    /**
     * 被遮挡的视图底部高度，即视图底部与窗口可见区域底部的差值
     *
     * @param root
     * @return
     */
    private int getKeyboardHeight(View root) {
        // 视图底部在窗口中的位置
        int screenHeight = 0;
        // 软键盘等遮挡时该值变大
        int heightDifference = 0;
        // Bottom of the root view in window coordinates minus the bottom of the visible window
        // frame; for a root at y=0 with height 1920 and a visible frame ending at 1100, the result
        // is 820, and it is 0 or negative when nothing covers the view.
        int[] location = new int[2];
        root.getLocationInWindow(location);
        screenHeight = location[1] + root.getHeight();

        Rect rect = new Rect();
        root.getWindowVisibleDisplayFrame(rect);
        heightDifference = screenHeight - rect.bottom;

        return heightDifference;
    }

    @Override
    public void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    @Override
    public void onPageWillBeHidden() {
        // With two or more H5 urls recorded, the page reports a page view for the last url itself
        // with backToMe true instead of calling the base implementation; with zero or one the base
        // class handles hiding, and the WebView is paused in both cases.
        int index = loadUrls.size();
        if (index >= 2) {
            backToMe = true;
            pageUrl = loadUrls.get(index - 1);
            onReportPagePV(false);
        } else {
            super.onPageWillBeHidden();
        }
        mWebView.onPause();
    }

    @Override
    public void onPageWillBeShown() {
        super.onPageWillBeShown();
        mWebView.onResume();
    }

    @Override
    public void onPageWillForwardToMe() {
        super.onPageWillForwardToMe();
        // Order matters: status bar and web settings are applied before any load, the chrome and
        // web clients and the GalleonAnchor bridge are installed before loadWebUrl so the first
        // page sees them, and initWebData must run before loadWebUrl because it sets mUrl and its
        // cache mode.
        setPageStatusBar();
        initWebSettings(mWebView);
        //设置Web视图
        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.d("js console-->", " [" + consoleMessage.lineNumber() + "] " + consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is filled and hidden; any lower value shows it again, so a new
                // navigation after a finished one makes it visible again.
                if (newProgress == 100) {
                    mProgressBar.setProgress(newProgress);
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    if (mProgressBar.getVisibility() != View.VISIBLE) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                    mProgressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Page titles go through setActionBarTitle, so a dmTitle passed in always wins
                // over the document title.
                setActionBarTitle(title);
            }

            // Each of the three openFileChooser overloads stores the single-Uri callback and opens
            // a system chooser limited to images, ignoring any acceptType; the result returns
            // under FILECHOOSER_RESULTCODE.
            protected void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                ((Activity) getContext()).startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                                        String capture) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                ((Activity) getContext()).startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
            }

            protected void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                ((Activity) getContext()).startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
            }

            /**
             * Android 5.0+
             */
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Double check if the callback is still there, and if so, callback with null to abort the previous request.
                if (uploadMessage != null) {
                    // A still-pending earlier request is answered with null first, so the page's
                    // earlier file input is released before the new callback replaces it.
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
                uploadMessage = filePathCallback;

                // The intent is built from the page's file input parameters; if no activity can
                // handle it, the callback is dropped and false is returned.
                Intent intent = fileChooserParams.createIntent();
                try {
                    ((Activity) getContext()).startActivityForResult(intent, REQUEST_SELECT_FILE);
                } catch (ActivityNotFoundException e) {
                    uploadMessage = null;
                    return false;
                }
                return true;
            }

        };

        mWebView.setWebChromeClient(webChromeClient);
        mWebView.setWebViewClient(new CommonWebClient(getContext(), navigator));
        // The page object is exposed as window.GalleonAnchor; back() and pageReload() rely on this
        // name in their injected scripts.
        mWebView.addJavascriptInterface(this, "GalleonAnchor");
        mEmptyView.setRefreshButtonClickLinstener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry clears the error flag first so the next finished load shows content, then
                // loads once.
                mLoadPagerError = false;
                reloadWebView(false);
            }
        });
        initWebData();
        showBackView(true);
        loadWebUrl();
    }

    /**
     * 设置当前设置的状态条的样式
     */
    private void setPageStatusBar() {
        ViewGroup.LayoutParams params = mStatusBarView.getLayoutParams();
        // An empty setStatusBar keeps the default status bar height, "hide" collapses the strip to
        // height 0, and any other value keeps the height and applies statusBarColor when set;
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        if (TextUtils.isEmpty(setStatusBar)) {//不对状态栏进行操作
            params.height = AndroidUtil.getStatusBarHeight(getContext());
        } else if (TextUtils.equals(setStatusBar, PAGE_PARAMS_HIDE_STATUS_HIDE)) {//让状态栏在屏幕上不显示
            params.height = 0;
        } else {
            params.height = AndroidUtil.getStatusBarHeight(getContext());
            if (!TextUtils.isEmpty(statusBarColor)) {
                mStatusBarView.setBackgroundColor(Color.parseColor(statusBarColor));
            }
        }
        mStatusBarView.setLayoutParams(params);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The SDK level, not only the request code, decides which callback is served: on API 21
        // and above only REQUEST_SELECT_FILE is handled, below it only FILECHOOSER_RESULTCODE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode == REQUEST_SELECT_FILE) {
                if (uploadMessage == null)
                    return;
                // parseResult turns the result code and intent into the Uri array for the page;
                // the callback is then cleared so it is answered only once.
                uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                uploadMessage = null;
            }
        } else {
            if (requestCode == FILECHOOSER_RESULTCODE) {
                if (null == mUploadMessage) return;
                // A cancelled pick or a missing intent still answers the callback with null, so
                // the page's input is not left waiting.
                Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }
        }
    }

    @Override
    public void onPageDidShown() {
        super.onPageDidShown();
    }

    @Override
    public void onPageDestroy() {
        super.onPageDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initWebData() {
        String url = getPageUrl();
        // Only urls starting with "http" (which also covers https) or "file" replace mUrl;
        // anything else leaves mUrl as it was, and the cache mode is then chosen for whatever mUrl
        // holds.
        if (url != null && (url.startsWith("http") || url.startsWith("file"))) {
            mUrl = url;
        }
        Log.i(TAG, "url:" + mUrl);
        WebViewUtils.setWebViewCacheMode(mWebView,mUrl);
    }

    @Override
    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    private void loadWebUrl() {
        // Offline, a url that WebViewClientImp will not intercept locally is not loaded at all:
        // the title is cleared and the failure view shown. Otherwise the cookie is written for
        // mUrl before loadUrl.
        if (!(AndroidUtil.isNetworkAvailable(getContext())) && !WebViewClientImp.needInterceptToLocal(mUrl)) {
            setActionBarTitle("");
            setEmptyViewState(EmptyStatus.LOAD_FAILED);
            return;
        }
        if (!TextUtils.isEmpty(mUrl)) {
            String cookie = WebCookieUtil.getCookieValue(this);
            WebCookieUtil.addCookie(this, mUrl, cookie);
        }
        Log.d(TAG,"load url=" + mUrl);
        mWebView.loadUrl(mUrl);
    }

    @Override
    public boolean onEnableBackPressed() {
        // The back key only starts the asynchronous check in back(); the actual navigation happens
        // later in checkGalleonAnchorBack, and false is returned.
        back();
        return false;
    }

    private void backProcessForOldVersion(){
        // Fallback when the page has no galleon.anchor.back: second pages delegate to their
        // appBackClick script; otherwise WebView history is used first and the app navigator only
        // when history is empty.
        if(_isSecondPage){
            mWebView.loadUrl("javascript:appBackClick()");
            return;
        }
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            Main.getInstance().getNavigator().backward();
        }
    }

    /**
     * JS回调：页面提供了galleon.anchor.back时调用H5的back，否则走原生返回
     * @param arg
     */
    @JavascriptInterface
    public void checkGalleonAnchorBack(final boolean arg) {
        // Called by the script that back() injects, on a thread other than the UI thread, so the
        // WebView work is posted to the UI thread.
        Log.d(TAG, "js check back 返回：" + arg);
        ThreadUtils.postOnUIThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "run checkGalleonAnchorBack：" + arg);
                if (arg) {
                    // The H5 back handler is scheduled with setTimeout so it runs in a later
                    // JavaScript task rather than inside this injected script.
                    mWebView.loadUrl("javascript:setTimeout(function(){ galleon.anchor.back && galleon.anchor.back()},0);");
                } else {
                  backProcessForOldVersion();
                }
            }
        });
    }

    @Override
    public void anchorBack() {
        // Unlike backProcessForOldVersion, this path ignores _isSecondPage and goes straight to
        // WebView history, then to the navigator.
        super.anchorBack();
        ThreadUtils.postOnUIThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "run anchorBack");
                if(mWebView.canGoBack()){
                    mWebView.goBack();
                }else {
                    navigator.backward();
                }
            }
        });
    }

    @Override
    public void onMenuClicked(DMPageConfig.ConfigItem item) {
        // Items with an action or onClick are handled by those alone; only items without either
        // fall through to the built-in back, share and close types, and unknown types do nothing.
        if (item == null || TextUtils.isEmpty(item.type)) {
            return;
        }
        if (processMenuClickedEvent(item)) {
            return;
        }
        if ("back".equals(item.type)) {
            back();
        } else if ("share".equals(item.type)) {
            actionShareForHtml();
        } else if ("close".equals(item.type)) {
            navigator.backward();
        }
    }

    private boolean processMenuClickedEvent(DMPageConfig.ConfigItem item) {
        if (TextUtils.isEmpty(item.action) && TextUtils.isEmpty(item.onClick)) {
            return false;
        }
        if (!TextUtils.isEmpty(item.action)) {
            // Both fields may be set, in which case the navigator is forwarded first and the
            // onClick string is then loaded into the WebView, so onClick has to be a url or
            // javascript: url.
            navigator.forward(item.action);
        }
        if (!TextUtils.isEmpty(item.onClick)) {
            mWebView.loadUrl(item.onClick);
        }
        return true;
    }

    public void back() {
        Log.d(TAG, "js check back");
        // Probes for window.galleon.anchor.back and reports the result through
        // GalleonAnchor.checkGalleonAnchorBack, which needs the bridge added in
        // onPageWillForwardToMe.
        mWebView.loadUrl("javascript:(function(){ if (window.galleon && window.galleon.anchor && window.galleon.anchor.back){ console.log('anchor back true');GalleonAnchor.checkGalleonAnchorBack(true);} else { console.log('anchor back false'); GalleonAnchor.checkGalleonAnchorBack(false); }})();");

    }

    @Override
    public void webViewOnPageStarted(WebView view, String url) {
    }

    @Override
    public void webViewOnPageFinished(WebView view, String pageUrl) {
        // A load error flagged below API 23 wins over the finished event, which would otherwise
        // reveal the web content.
        if (mLoadPagerError) {
            setEmptyViewState(EmptyStatus.LOAD_FAILED);
        } else {
            setEmptyViewState(EmptyStatus.LOAD_SUCCESS);
        }
        mSharePageUrl = pageUrl;
        Log.i(TAG, "mpageUrl:" + mSharePageUrl);
        // Each share and mini-program meta tag is read by a separate injected script and handed to
        // window.HTMLOUT, so a tag missing from the page makes only its own script fail.
        mWebView.loadUrl("javascript:window.HTMLOUT.processTitle(document.getElementsByName('share_title')[0].content);");
        mWebView.loadUrl("javascript:window.HTMLOUT.processDesc(document.getElementsByName('share_description')[0].content);");
        mWebView.loadUrl("javascript:window.HTMLOUT.processImageUri(document.getElementsByName('share_image')[0].content);");
        mWebView.loadUrl("javascript:window.HTMLOUT.processUrL(document.getElementsByName('share_url')[0].content);");
        mWebView.loadUrl("javascript:window.HTMLOUT.processId(document.getElementsByName('share_id')[0].content);");
        mWebView.loadUrl("javascript:window.HTMLOUT.processType(document.getElementsByName('share_type')[0].content);");
        mWebView.loadUrl("javascript:window.HTMLOUT.processMpId(document.getElementsByName('mp_id')[0].content);");
        mWebView.loadUrl("javascript:window.HTMLOUT.processMpPath(document.getElementsByName('mp_path')[0].content);");
        mWebView.loadUrl("javascript:window.HTMLOUT.processOnlyMp(document.getElementsByName('only_mp')[0].content);");
        mWebView.loadUrl("javascript:window.HTMLOUT.processMpImgUrl(document.getElementsByName('mp_hd_image')[0].content);");
        // The fragment is stripped so urls differing only after '#' count as one page. Example:
        // after A#x and then B finish, loadUrls is [A, B]; the page view is reported with pageUrl
        // set to A and backToMe false, and A becomes the referer. Loading A again adds nothing.
        String simpleUrl = mSharePageUrl.split("#")[0];
        if (!this.loadUrls.contains(simpleUrl)) {
            this.loadUrls.add(simpleUrl);
            int index = this.loadUrls.size();
            if (index >= 2) {
                backToMe = false;
                this.pageUrl = this.loadUrls.get(index - 2);
                onReportPagePV(false);
                this.pageReferer = this.loadUrls.get(index - 2);
            }
        }
        if (loadingView != null && !isWebControlLoading)
            loadingView.dismissLoading();
    }

    @Override
    public void webViewShouldOverrideUrlLoading() {
    }

    @Override
    public void webViewOnReceivedError() {
        // From API 23 the error callback leaves the content visible and clears the flag; only on
        // older versions does it mark the load failed, blank the title and show the failure view.
        // The loading overlay is dismissed either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mLoadPagerError = false;
            setEmptyViewState(EmptyStatus.LOAD_SUCCESS);
        } else {
            mLoadPagerError = true;
            setActionBarTitle("");
            setEmptyViewState(EmptyStatus.LOAD_FAILED);
        }
        if (loadingView != null) {
            loadingView.dismissLoading();
        }
    }


    /**
     * Any url beginning with "http", including https, is accepted; url must be non-null.
     */
    public static boolean accept(String url) {
        if (url.startsWith("http")) {
            return true;
        }
        return false;
    }

    @Override
    public void onUserLogin(Object user) {
        // Login and logout do not reload immediately; they only flag the next pageReload.
        needReload = true;
    }

    @Override
    public void onUserLoginFailed(int errorCode, String msg) {

    }

    @Override
    public void onUserLoginInProgress() {

    }

    @Override
    public void onUserLogout() {
        needReload = true;
    }

    private void reloadWebView(boolean doubleTimes) {
        // With doubleTimes true, loadWebUrl runs twice in a row, each time checking connectivity
        // and rewriting the cookie.
        loadWebUrl();
        if(doubleTimes)
            loadWebUrl();
    }

    /**
     * 重新刷新页面，用户登录状态变化过时先重新设置cookie，再交由H5判断是否自行reload
     */
    @Override
    public void pageReload() {
        super.pageReload();
        // The cookie is rewritten before the probe, so either reload path, H5 or native, runs
        // after the rewrite.
        if (needReload) {
            if (!TextUtils.isEmpty(mUrl)) {
                String cookie = WebCookieUtil.getCookieValue(this);
                WebCookieUtil.addCookie(this, mUrl, cookie);
            }
        }
        // Like back(), this asks the page whether galleon.anchor.reload exists and answers through
        // GalleonAnchor.checkGalleonAnchorReload.
        String js = "javascript:(function(){ if (window.galleon && window.galleon.anchor && window.galleon.anchor.reload) { console.log('anchor reload true');GalleonAnchor.checkGalleonAnchorReload(true);} else {console.log('anchor reload false'); GalleonAnchor.checkGalleonAnchorReload(false); }})();";
        this.mWebView.loadUrl(js);
    }

    @Override
    public void PDAscan(String barcode) {
        super.PDAscan(barcode);
        // The message is serialised twice: first to JSON text, then that text to a JSON string
        // literal, so onOSMessage receives one quoted string it must parse. For barcode 123 the
        // string holds the action scan, code 0, message success and a result object whose
        // scanMessage is "123".
        Map<String, Object> param = new HashMap<>();
        param.put("action","scan");
        HashMap<String,String> result = new HashMap<>(1);
        result.put("scanMessage",barcode);
        param.put("result",result);
        param.put("code",0);
        param.put("message","success");
        String strJSON = new Gson().toJson(param);
        String jsArgument = new Gson().toJson(strJSON);
        Log.d(TAG, "PDAscan:   " + jsArgument);
        this.mWebView.evaluateJavascript("onOSMessage(" + jsArgument + ")", null);
    }

    @JavascriptInterface
    public void checkGalleonAnchorReload(final boolean arg) {
        Log.d(TAG, "js check reload 返回：" + arg);
        ThreadUtils.postOnUIThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "run js check reload 返回：" + arg);
                if (arg) {

                    // Snapshots the base page's current and previous url and position and hands
                    // them to galleon.Navigator before the H5 reload runs; a null url becomes the
                    // string "null" through String.valueOf.
                    String currentPageUrl = pageUrl;
                    String prePageUrl = CommonWebViewPage.this.prePageUrl;
                    int currentPagePos = pagePos;
                    int prePagePos = prepos;
                    // The urls go in as JSON string literals, and evaluateJavascript runs the script
                    // as given (a javascript: URL would be percent-decoded first).
                    Gson gson = new Gson();
                    mWebView.evaluateJavascript("galleon.Navigator.currentUrl=" + gson.toJson(String.valueOf(currentPageUrl)) + ";galleon.Navigator.prevUrl=" + gson.toJson(String.valueOf(prePageUrl)) + ";galleon.Navigator.currentPos=" + currentPagePos + ";galleon.Navigator.prevPos=" + prePagePos + ";setTimeout(function(){ galleon.anchor.reload && galleon.anchor.reload()},0);", null);
                } else {
                    // Without an H5 reload handler, a native reload only happens when needReload
                    // is set, and the flag is cleared afterwards; on the H5 path the flag is left
                    // set.
                    if (needReload) {
                        reloadWebView(true);
                        needReload = false;
                    }
                }
            }
        });
    }

    /**
     * Called by EventBus on the main thread for events of this type while registered; only
     * TokenOutEvent has an effect, flagging the next pageReload.
     */
    public void onEventMainThread(GAWatchTowerBaseEvent event) {
        Log.i(TAG, "onEventMainThread, event=" + event.toString());
        if (event instanceof TokenOutEvent) {
            needReload = true;
        }
    }

    /**
     * 统一使用该方法来更新actionbar的title，dmTitle非空时优先使用dmTitle
     *
     * @param title
     */
    @Override
    public void setActionBarTitle(String title) {
        // A non-empty dmTitle always replaces the given title, so document titles and failure-path
        // blank titles never reach the bar in that case.
        if (TextUtils.isEmpty(dmTitle)) {
            mCustomActionBar.setTextTitle(title);
        } else {
            mCustomActionBar.setTextTitle(dmTitle);
        }
    }

    @Override
    public void showBackView(boolean visible) {
        mCustomActionBar.showBack(visible);
    }

    @Override
    public void showShareView(boolean visible) {
        // An explicit dmShowShare fixes the share button from initTitleBarConfig; this toggle only
        // takes effect when none was given.
        if (TextUtils.isEmpty(dmShowShare)) {
            mCustomActionBar.showShare(visible);
        }
    }

    private void setEmptyViewState(EmptyStatus status) {
        // The empty view is made visible first and LOAD_SUCCESS hides it again; for LOAD_FAILED
        // the WebView is hidden, the network-error image, text and retry button are shown and the
        // loading overlay is dismissed. Any other status only leaves the empty view visible.
        mEmptyView.setVisibility(View.VISIBLE);
        switch (status) {
            case LOADING:
                mWebView.setVisibility(GONE);
                mEmptyView.showProgress();
                break;
            case LOAD_SUCCESS:
                mWebView.setVisibility(VISIBLE);
                mEmptyView.setVisibility(GONE);
                break;
            case LOAD_FAILED:
                mWebView.setVisibility(GONE);
                mEmptyView.setVisibility(View.VISIBLE);
                Log.e(TAG, "webview visible is " + (mWebView.getVisibility() == VISIBLE ? 1 : 0));
                mEmptyView.hideProgress();
                mEmptyView.setImage(R.drawable.icon_empty_network_error);
                mEmptyView.getSubContentView().setVisibility(View.GONE);
                mEmptyView.setContent(getResources().getString(R.string.network_error_retry));
                mEmptyView.setButtonVisible(View.VISIBLE);
                mEmptyView.setPbText(getResources().getString(R.string.net_work_try));
                if (loadingView != null) {
                    loadingView.dismissLoading();
                }
                break;
            default:
                break;
        }
    }

    public LoadingView getLoadingView() {
        return loadingView;
    }
}
