package com.priberix.garouter.protocol;

import java.util.Map;

/**
 * Rewrites a URL before the navigator goes to it; an empty result cancels the navigation.
 */
public interface GAPageRedirect {
    String pageRedirectForUrl(String url, Map<String, Object> pageContextParams);
}
