/*
 * Reports the current network type as the name of the value NetworkUtil.getNetworkType() returns.
 */
package com.priberix.pop.util;

import android.content.Context;

public class NetWorkUtils {

    /**
     * "WIFI", "MOBILE" or "NONE".
     */
    public static String getNetWorkType(Context context) {
        return NetworkUtil.getNetworkType().name();
    }
}
