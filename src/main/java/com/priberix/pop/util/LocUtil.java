/*
 * Keeps one shared AMap location client for single-shot position requests and caches the
 * coordinates of the last good fix. Call init with a Context before the first invokeLocation: the
 * client is created lazily from that context and then kept for later requests. Each invokeLocation
 * installs a new listener and starts locating; stopLocation unregisters the newest listener and
 * stops the client.
 */
package com.priberix.pop.util;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.priberix.gacommon.log.GALog;

/**
 * 单例，获取坐标管理
 */
public class LocUtil {
    public static final String TAG = "LocUtil";
    static GALog logger = new GALog(LocUtil.class);

    private Context ctx = null;

    /**
     * Created lazily in getInstance; every caller shares this instance and its cached coordinates.
     */
    private static LocUtil locHelper = null;

    public AMapLocationClient mLocationClient = null;
    private AMapLocationListener mAMapLocationListener = null;

    private double lng;
    private double lat;

    private LocUtil() {
    }

    public static LocUtil getInstance() {
        if (locHelper == null) {
            locHelper = new LocUtil();
        }
        return locHelper;
    }

    public void init(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Error code 0 means success. Any other code is passed on with the SDK's error text, and a
     * null location is reported as code 9999.
     */
    public void invokeLocation(final OnLocListener listener) {

        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(ctx);
            AMapLocationClientOption mOption = new AMapLocationClientOption();
            // One fix per start, so each new position needs another invokeLocation call.
            mOption.setOnceLocation(true);
            mLocationClient.setLocationOption(mOption);
        }
        mAMapLocationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (null != aMapLocation) {
                    logger.debug("BBBBBBBBBBB: " + aMapLocation.toStr());
                    int errorCode = aMapLocation.getErrorCode();
                    if (errorCode == 0) {
                        if (listener != null) {
                            // The cache changes only when a listener was supplied, so a call with
                            // a null listener leaves getLat and getLng as they were.
                            lat = aMapLocation.getLatitude();
                            lng = aMapLocation.getLongitude();
                            listener.onResult(aMapLocation.getLongitude(),
                                    aMapLocation.getLatitude(), aMapLocation.getAddress(), aMapLocation);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(aMapLocation.getErrorCode(),
                                    aMapLocation.getErrorInfo());
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onError(9999, "暂时无法获取到定位");
                    }
                }
            }
        };
        mLocationClient.setLocationListener(mAMapLocationListener);
        mLocationClient.startLocation();
    }

    public void stopLocation() {
        if (mLocationClient != null) {
            mLocationClient
                    .unRegisterLocationListener(mAMapLocationListener);
            mLocationClient.stopLocation();
        }
    }

    /**
     * Returns the last successful value, or 0.0 before any success.
     */
    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public interface OnLocListener {
        public void onResult(double lng, double lat, String desc, AMapLocation aMapLocation);

        public void onError(int errCode, String errDesc);
    }
}
