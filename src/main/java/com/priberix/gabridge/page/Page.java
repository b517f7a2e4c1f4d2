/*
 * Base class for screens managed by GANavigator. Because it extends XMLView, each page inflates
 * its layouts during construction. It stores the URL, name, positions, parameter maps and callback
 * the navigator assigns, and implements each lifecycle hook as a debug log line for subclasses to
 * override. The navigation methods (backward, forward, callback, pushFlow, popFlow) delegate to
 * the navigator given to setNavigator and do nothing unless this page is on top of that
 * navigator's stack. The navigator must therefore be set before any of them runs.
 */
package com.priberix.gabridge.page;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.priberix.gacommon.common.PageCallback;
import com.priberix.gacommon.log.GALog;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.garouter.protocol.GAMagicMoveSet;
import com.priberix.garouter.protocol.GAPageAware;
import com.priberix.garouter.protocol.GAPageLifeCircle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 所有page的基础类
 *
 */
public class Page extends XMLView implements GAPageAware, GAPageLifeCircle, GAMagicMoveSet {

    /**
     * This static field hides XMLView's logger of the same name, so code in this class logs under
     * Page.
     */
    protected static GALog logger = new GALog(Page.class);
    /**
     * Set through setNavigator; every navigation method below dereferences it, so calling one
     * before it is set throws NullPointerException.
     */
    protected GANavigator navigator;
    protected String pageUrl;
    /**
     * Written from scripts by the navigator bridge's replaceState, which targets the page on top
     * of the stack.
     */
    public String replaceStateUrl;
    protected String pageName;
    protected String prePageUrl;
    /**
     * These maps start empty, but the setters replace them with the caller's map, which may be
     * null.
     */
    protected Map<String, String> pageParams = new HashMap<String, String>();
    protected Map<String, String> frameworkParams = new HashMap<String, String>();
    public Map<String, Object> pageContextsParams = new HashMap<String, Object>();
    protected PageCallback pageCallback = null;
    protected int prepos;
    protected int pagePos;
    /**
     * setUrls swaps in the caller's list, and getUrls returns the live list, so callers can modify
     * it.
     */
    public ArrayList<String> urls = new ArrayList<String>();



    public ArrayList<String> getUrls() {
        return urls;
    }

    public void setUrls(ArrayList<String> mUrls) {
        this.urls = mUrls;
    }

    @Override
    public String getReplaceStateUrl() {
        return replaceStateUrl;
    }

    @Override
    public void setReplaceStateUrl(String replaceStateUrl) {
        this.replaceStateUrl = replaceStateUrl;
    }

    @Override
    public String getPrePageUrl() {
        return prePageUrl;
    }

    @Override
    public void setPrePageUrl(String prePageUrl) {
        this.prePageUrl = prePageUrl;
    }

    @Override
    public int getPrepos() {
        return prepos;
    }

    @Override
    public void setPrepos(int prepos) {
        this.prepos = prepos;
    }

    @Override
    public int getPagePos() {
        return pagePos;
    }

    @Override
    public void setPagePos(int pagePos) {
        this.pagePos = pagePos;
    }

    @Override
    public Map<String, Object> getPageContextsParams() {
        return pageContextsParams;
    }

    @Override
    public void setPageContextsParams(Map<String, Object> pageContextsParams) {
        this.pageContextsParams = pageContextsParams;
    }

    @Override
    public GANavigator getNavigator() {
        return navigator;
    }

    @Override
    public void setNavigator(GANavigator navigator) {
        this.navigator = navigator;
    }

    @Override
    public String getPageUrl() {
        return pageUrl;
    }

    @Override
    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    @Override
    public String getPageName() {
        return pageName;
    }

    @Override
    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    @Override
    public Map<String, String> getPageParams() {
        return pageParams;
    }

    @Override
    public void setPageParams(Map<String, String> pageParams) {
        this.pageParams = pageParams;
    }

    @Override
    public void setFrameworkParams(Map<String, String> frameworkParams) {
        this.frameworkParams = frameworkParams;
    }

    @Override
    public Map<String, String> getFrameworkParams() {
        return frameworkParams;
    }

    @Override
    public PageCallback getPageCallback() {
        return pageCallback;
    }

    @Override
    public void setPageCallback(PageCallback callback) {
        this.pageCallback = callback;
    }

    /**
     * super(context) inflates the layouts and calls onXMLViewLoaded before this class's field
     * initializers run. Overrides of that hook therefore still see pageParams, urls and the other
     * maps as null.
     */
    public Page(Context context) {
        super(context);
    }

    public Page(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Appends the runtime subclass name, so each hook's log line shows which page fired it.
     */
    private void log(String msg) {
        logger.debug(msg + " => " + this.getClass().getSimpleName());
    }

    @Override
    public void onPageInit() {
        log("onPageInit");
    }

    @Override
    public void onPageDidLoad() {
        log("onPageDidLoad");
    }

    @Override
    public boolean onEnableBackPressed() {
        return true;
    }

    @Override
    public void onPageWillForwardToMe() {
        log("onPageWillForwardToMe");
    }

    @Override
    public void onPageDidForwardToMe() {
        log("onPageDidForwardToMe");
    }

    @Override
    public void onPageWillForwardFromMe() {
        log("onPageWillForwardFromMe");
    }

    @Override
    public void onPageDidForwardFromMe() {
        log("onPageDidForwardFromMe");
    }

    @Override
    public void onPageWillBackwardToMe() {
        log("onPageWillBackwardToMe");
    }

    @Override
    public void onPageDidBackwardToMe() {
        log("onPageDidBackwardToMe");
    }

    @Override
    public void onPageWillBackwardFromMe() {
        log("onPageWillBackwardFromMe");
    }

    @Override
    public void onPageDidBackwardFromMe() {
        log("onPageDidBackwardFromMe");
    }

    @Override
    public void onPageWillBeShown() {
        log("onPageWillBeShown");
    }

    @Override
    public void onPageDidShown() {
        log("onPageDidShown");
    }

    @Override
    public void onPageWillBeHidden() {
        log("onPageWillBeHidden");
    }

    @Override
    public void onPageDidHidden() {
        log("onPageDidHidden");
    }

    @Override
    public void onPageDestroy() {
        log("onPageDestroy");
    }

    public void anchorBack() {

    }

    @Override
    public void onRollup() {
        log("onRollup");
    }

    @Override
    public void pageReload() {

    }

    public void backward() {
        backward(null);
    }

    /**
     * The identity check compares this page with the navigator's current top page. A page lower in
     * the stack, for example one whose handler fires after it was covered, cannot trigger
     * navigation.
     */
    public void backward(String pageUrl) {
        if (this != (Page) navigator.getTopPage()) { // 当前页面不在顶部，什么也不做
            return;
        }

        navigator.backward(pageUrl);
    }

    /**
     * Delegates with a null callback, so no PageCallback is passed to the navigator.
     */
    public void forward(String pageUrl) {
        forward(pageUrl, null);
    }

    /**
     * 前进并传递参数
     *
     * @param mPageUrl
     * @param mPageCallback
     */
    public void forward(String mPageUrl, PageCallback mPageCallback) {
        if (this != (Page) navigator.getTopPage()) { // 当前页面不在顶部，什么也不做
            return;
        }

        navigator.forward(mPageUrl, mPageCallback,null);
    }



    /**
     * Hands data to the navigator only from the top page; a call from a covered page is dropped
     * without any error.
     */
    public void callback(String data) {
        if (this != (Page) navigator.getTopPage()) { // 当前页面不在顶部，什么也不做
            return;
        }

        navigator.callback(data);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Uses the same top-page guard as forward and backward, so only the visible page can start a
     * flow.
     */
    public void pushFlow() {

        if (this != (Page) navigator.getTopPage()) { // 当前页面不在顶部，什么也不做
            return;
        }
        navigator.pushFlow();
    }

    /**
     * Uses the same top-page guard; mUrl is passed through to the navigator unchanged.
     */
    public void popFlow(String mUrl) {
        if (this != (Page) navigator.getTopPage()) { // 当前页面不在顶部，什么也不做
            return;
        }

        navigator.popFlow(mUrl);
    }

    @Override
    public void canNotForwardUrl(String pageUrl) {

    }

    /**
     * Returns null by default; subclasses override this to supply a map.
     */
    @Override
    public Map<String, Object> magicMoveSet() {
        return null;
    }


}
