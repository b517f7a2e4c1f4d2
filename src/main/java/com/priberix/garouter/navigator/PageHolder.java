/*
 * Keeps one page's navigation state (its URL, the previous page's URL, a replace-state URL and two
 * positions) together with ordered parameter maps, the page's view and a callback. Each setter for
 * those five values stores the value and, when pageInstance is a GAPageAware view, passes it on to
 * that view so both stay in step. Values assigned straight to the public fields, or set before
 * pageInstance holds a view, are not passed on.
 */
package com.priberix.garouter.navigator;

import android.view.View;

import com.priberix.gacommon.common.PageCallback;
import com.priberix.garouter.protocol.GAPageAware;

import java.util.LinkedHashMap;
import java.util.Map;

public class PageHolder {
    public String pageUrl;
    public String prePageUrl;
    public String replaceStateUrl;
    public int prePos;
    public int pagePos;

    /**
     * LinkedHashMap keeps the entries in the order they were put in.
     */
    Map<String, String> pageParams = new LinkedHashMap<>();
    Map<String, String> frameworkParams = new LinkedHashMap<>();
    Map<String, Object> pageContextsParams = new LinkedHashMap<>();
    View pageInstance;
    PageCallback pageCallback = null;

    public Map<String, Object> getPageContextsParams() {
        return pageContextsParams;
    }

    public void setPageContextsParams(Map<String, Object> pageContextsParams) {
        // Stores the caller's map itself, so later changes the caller makes to it show up here
        // too.
        this.pageContextsParams = pageContextsParams;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
        // instanceof is false for a null pageInstance, so with no view attached only the field
        // changes.
        if (pageInstance instanceof GAPageAware) {
            ((GAPageAware)this.pageInstance).setPageUrl(pageUrl);
        }
    }

    public String getPrePageUrl() {
        return prePageUrl;
    }

    public void setPrePageUrl(String prePageUrl) {
        this.prePageUrl = prePageUrl;
        if (pageInstance instanceof GAPageAware) {
            ((GAPageAware) pageInstance).setPrePageUrl(prePageUrl);
        }
    }

    public int getPrePos() {
        return prePos;
    }

    public void setPrePos(int prePos) {
        this.prePos = prePos;
        if (pageInstance instanceof GAPageAware) {
            ((GAPageAware)pageInstance).setPrepos(prePos);
        }
    }

    public int getPagePos() {
        return pagePos;
    }

    public void setPagePos(int pagePos) {
        this.pagePos = pagePos;
        if (pageInstance instanceof GAPageAware) {
            ((GAPageAware)pageInstance).setPagePos(pagePos);
        }
    }

    public String getReplaceStateUrl() {
        return replaceStateUrl;
    }

    public void setReplaceStateUrl(String replaceStateUrl) {
        this.replaceStateUrl = replaceStateUrl;
        if (pageInstance instanceof GAPageAware) {
            ((GAPageAware) pageInstance).setReplaceStateUrl(replaceStateUrl);
        }
    }
}
