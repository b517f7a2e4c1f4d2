package com.priberix.gacommon.common;

import java.util.Map;

/**
 * Receives the params a page sends back when it is left (backward) or calls callback.
 */
public interface PageCallback {
    void callback(Map<String, String> params);
}
