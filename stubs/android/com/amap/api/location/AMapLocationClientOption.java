// Stand-in for AMap's com.amap.api.location.AMapLocationClientOption: settings read by the
// AMapLocationClient stand-in.
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        Hight_Accuracy
    }

    private boolean onceLocation = false;
    private boolean needAddress = true;
    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private long interval = 2000;

    /** With true, startLocation() delivers one result only. */
    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
        return this;
    }

    /** With true, the client looks up an address for each fix through android.location.Geocoder. */
    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
        return this;
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        this.locationMode = mode;
        return this;
    }

    /** Milliseconds between results when not once-location. */
    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    boolean onceLocation() {
        return onceLocation;
    }

    boolean needAddress() {
        return needAddress;
    }

    long interval() {
        return interval;
    }
}
