package com.priberix.gacommon.base;

import com.priberix.gacommon.common.PageCallback;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A decoded page URL: business params ({@code k=v}) and framework params ({@code @k=v}) in the
 * order they were written, plus the route state the navigator fills in.
 */
public class UrlInfo {
    public String urlOrigin;
    public String url;
    public String urlPath;
    public String protocol;
    public String pageName;
    public Map<String, String> params = new LinkedHashMap<String, String>();
    public Map<String, String> frameworkParams = new LinkedHashMap<String, String>();
    public PageCallback callback;
    public String prePageUrl;
    public int pagePos;
    public int prePos;
    public Map<String, Object> pageContextParams;

    @Override
    public String toString() {
        return "urlOrigin: " + urlOrigin + "\nurl: " + url + "\nurlPath: " + urlPath
                + "\nprotocol: " + protocol + "\npageName: " + pageName + "\nparams: " + params
                + "\nframeworkParams: " + frameworkParams + "\nprePageUrl: " + prePageUrl
                + "\npagePos: " + pagePos + "\nprePos: " + prePos;
    }
}
