/*
 * Answers connectivity questions from the system ConnectivityManager, reached through
 * PopApplication's context, which must be available before any call.
 */
package com.priberix.pop.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.priberix.pop.PopApplication;

public class NetworkUtil {

    private static final String TAG = "NetworkUtil";

    public enum NetworkType {
        NONE,
        WIFI,
        MOBILE
    }

    /**
     * Only Wi-Fi and mobile are told apart; any other active type is logged as an error and
     * reported as NONE, so NONE does not always mean offline.
     */
    public static NetworkType getNetworkType() {

        ConnectivityManager connectivityManager = (ConnectivityManager) PopApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo == null) {
            return NetworkType.NONE;
        }
        if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkType.WIFI;
        } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            return NetworkType.MOBILE;
        } else {
            Log.e("activeNetInfo.getType()", String.valueOf(activeNetInfo.getType()));
            return NetworkType.NONE;
        }
    }


    /**
     * True whenever an active network exists; its connected state is not checked.
     */
    public static boolean hasConnection() {

        ConnectivityManager connectivityManager = (ConnectivityManager) PopApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo conn = connectivityManager.getActiveNetworkInfo();
        return conn != null;
    }


    /**
     * Checks the Wi-Fi network directly rather than the active network.
     */
    public static boolean isWifiConnected() {
        ConnectivityManager manager = (ConnectivityManager) PopApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // devices without Wi-Fi report no network info for this type
        return networkInfo != null && networkInfo.isConnected();
    }


}
