/*
 * Base for app pages: when built on MainActivity it records the current status bar color and
 * style, applies its own, and puts the recorded ones back in onPageDestroy. onPageWillBeShown
 * stamps startTime and reports a page-enter event, and onPageWillBeHidden reports a page view
 * whose dwell time is measured from that stamp. Static debug fields are shared by all pages, and
 * subclasses override the empty hooks for keys, messages, scans, pushes and resume or pause.
 */
package com.priberix.pop.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

import com.priberix.gabridge.page.Page;
import com.priberix.pop.MainActivity;
import com.priberix.pop.business.databury.BuryPointApi;
import com.priberix.pop.util.StatusBarHelper;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.util.HashMap;

public class BasePage extends Page {

    /**
     * Shared by every page; isLocalUrlDebug matches when this string contains the given url, e.g.
     * a value of abc/page matches the url page.
     */
    public static String localDebugUrl = "";

    public static String debugName;

    public static boolean bundleShareTest = false;

    public static String bundleInUrl = "";
    public boolean backToMe;
    public String pageVenderId;
    public String pageStoreId;
    public String pageReferer;
    public long startTime;
    public long dwellTime;

    /**
     * 当前tab页标题
     */
    public String pageTabTitle;
    /**
     * 当前页ID
     */
    public String pageTabId;

    /**
     * 父一级tab ID
     */
    public String refTabId;

    /**
     * 父一级tab 标题
     */
    public String refTabTitle;



    /**
     * -1 means no color was captured, so onPageDestroy skips restoring a color.
     */
    protected int oldColor = -1;

    /**
     * 页面没有被覆盖前的状态栏样式
     */
    protected String oldStyle = "light-content";


    public String tpc;

    public static boolean isCabinDemo = false;

    protected StatusBarHelper mStatusBarHelper;

    public HashMap<String, String> extraParams = new HashMap<>();

    public BasePage(Context context) {
        super(context);
        // Only MainActivity supplies a StatusBarHelper; for any other context the old color and
        // style keep their field defaults.
        if (context instanceof MainActivity) {
            mStatusBarHelper = ((MainActivity) context).getStatusBarHelper();
            oldColor = mStatusBarHelper.getStatusBarColor((Activity)context);
            oldStyle = mStatusBarHelper.getStatusBarStyle((Activity)context);
            // The current color and style are read before these calls change them, so
            // onPageDestroy can restore what the page replaced.
            mStatusBarHelper.setDefaultColor();
            mStatusBarHelper.setTranslucent(true);
            mStatusBarHelper.setBarDarkStyle();
        }

    }

    protected boolean isDebug() {
        return false;
    }

    protected boolean isDebugModule(String module) {
        // isDebug returns false here, so this is false unless a subclass overrides isDebug;
        // debugName must also contain the module name.
        return isDebug() && !TextUtils.isEmpty(debugName) && debugName.contains(module);
    }

    protected boolean isLocalUrlDebug(String url) {
        return !TextUtils.isEmpty(localDebugUrl) && localDebugUrl.contains(url);
    }

    protected boolean isCabinDemo() {
        return isCabinDemo;
    }

    public boolean onPageKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public void sendMessages(WritableArray args, WritableMap jsonParams, String onCallBackName, String tabType) {
        Log.d("BasePage", "sendMessage");
    }

    public void PDAscan(String orderNo) {
        Log.d("BasePage", "PDAscan_BasePage");
    }

    public void onReceivePushMsg(@NonNull WritableMap params) {

    }


    public void onResume() {

    }

    public void onPause() {

    }

    @Override
    public boolean onEnableBackPressed() {
        return true;
    }
    private boolean isHomePage() {
        return !TextUtils.isEmpty(pageName) && pageName.endsWith("/PCHome");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


    }

    @Override
    public void onPageDestroy() {
        mStatusBarHelper.setTranslucent(true);
        if (oldColor != -1) {
            mStatusBarHelper.setColor(oldColor, true);
        }
        // Any style other than dark-content, including null, restores the light style.
        if (TextUtils.equals(oldStyle, "dark-content")) {
            mStatusBarHelper.setBarDarkStyle();
        } else {
            mStatusBarHelper.setBarLightStyle();
        }
        super.onPageDestroy();

    }

    @Override
    public void onPageWillBeShown() {
        super.onPageWillBeShown();
        // startTime is the base for the dwell time computed later in onReportPagePV.
        startTime = System.currentTimeMillis();
        logger.debug("BasePage", "Page properties----> pageName=" + getPageName() + ",pageUrl=" + getPageUrl() + 
                ",pageStoreId=" + pageStoreId + ",pageVenderId=" + pageVenderId + ",pageReferer=" + pageReferer);
        onReportPageEnterPV();
    }

    @Override
    public void onPageWillBeHidden() {
        super.onPageWillBeHidden();
        onReportPagePV(false);
    }

    @Override
    public void onPageDidBackwardToMe() {
        super.onPageDidBackwardToMe();
        // Nothing in this class resets backToMe, so once true it goes with every later enter and
        // page-view report from this page.
        backToMe = true;
    }

    /**
     * 页面访问信息收集,页面从加载完成到上报数据的总停留时长
     */
    public void onReportPagePV(boolean isLeave) {
        // Dwell time is now minus startTime, e.g. shown at 10000 ms and hidden at 13500 ms gives
        // 3500.
        dwellTime = System.currentTimeMillis() - startTime;
        BuryPointApi.onPagePV(String.valueOf(startTime), String.valueOf(dwellTime), backToMe, this);
        dwellTime = System.currentTimeMillis();
        // With isLeave true, this page's tab and URL become the referer fields; onPageWillBeHidden
        // passes false, so hiding leaves them unchanged.
        if (isLeave) {
            refTabId = pageTabId;
            refTabTitle = pageTabTitle;
            pageReferer = getPageUrl();
        }
    }

    /**
     * 页面进入事件上报
     */
    public void onReportPageEnterPV() {
        BuryPointApi.onPageEnter(String.valueOf(startTime), backToMe, this);
    }

}
