/*
 * Contract for a page on the navigator's stack. Its getter and setter pairs let the navigator keep
 * the page's route data on the page itself: the URL, name, business, framework and context params,
 * the callback, the previous URL and the positions. The other methods are hooks the page answers,
 * for back presses, activity results and URLs that cannot be forwarded.
 */
package com.priberix.garouter.protocol;

import android.content.Intent;

import com.priberix.gacommon.common.PageCallback;
import com.priberix.garouter.navigator.GANavigator;

import java.util.Map;

/**
 * The route state of a page on the navigator's stack.
 */
public interface GAPageAware {
    String getPageUrl();

    void setPageUrl(String pageUrl);

    String getPageName();

    void setPageName(String pageName);

    Map<String, String> getPageParams();

    void setPageParams(Map<String, String> pageParams);

    Map<String, String> getFrameworkParams();

    void setFrameworkParams(Map<String, String> frameworkParams);

    Map<String, Object> getPageContextsParams();

    void setPageContextsParams(Map<String, Object> pageContextsParams);

    PageCallback getPageCallback();

    void setPageCallback(PageCallback pageCallback);

    String getPrePageUrl();

    void setPrePageUrl(String prePageUrl);

    int getPrepos();

    void setPrepos(int prepos);

    int getPagePos();

    void setPagePos(int pagePos);

    String getReplaceStateUrl();

    void setReplaceStateUrl(String replaceStateUrl);

    GANavigator getNavigator();

    void setNavigator(GANavigator navigator);

    void onRollup();

    boolean onEnableBackPressed();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void canNotForwardUrl(String pageUrl);
}
