// Stand-in for AMap's com.amap.api.location.AMapLocation: an android.location.Location plus the
// AMap result fields (error code, error text, address).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private int errorCode;
    private String errorInfo = "success";
    private String address = "";

    AMapLocation(String provider) {
        super(provider);
    }

    AMapLocation(Location location) {
        super(location);
    }

    /** 0 for a fix; otherwise the reason there is none (see getErrorInfo()). */
    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    /** Address of the fix, "" when none was found or none was asked for. */
    public String getAddress() {
        return address;
    }

    void setError(int errorCode, String errorInfo) {
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    void setAddress(String address) {
        this.address = address != null ? address : "";
    }

    public String toStr() {
        return "latitude=" + getLatitude() + "#longitude=" + getLongitude() + "#provider=" + getProvider()
                + "#accuracy=" + getAccuracy() + "#time=" + getTime() + "#address=" + address
                + "#errorCode=" + errorCode + "#errorInfo=" + errorInfo;
    }
}
