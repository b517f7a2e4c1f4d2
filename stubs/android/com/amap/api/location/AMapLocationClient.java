// Stand-in for AMap's com.amap.api.location.AMapLocationClient, built on Android's
// LocationManager: each result is the last known fix of the GPS, network or passive provider.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

public class AMapLocationClient {
    /** Error codes of the results without a fix. */
    static final int ERROR_NO_PERMISSION = 12;
    static final int ERROR_NO_LOCATION = 13;

    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            if (option.onceLocation() || option.interval() <= 0) {
                started = false;
            } else {
                handler.postDelayed(this, option.interval());
            }
            AMapLocation result = locate();
            AMapLocationListener l = listener;
            if (l != null) {
                l.onLocationChanged(result);
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context != null && context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    /** Replaces the listener set before. */
    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    /**
     * Posts a result to the main looper; when not once-location, posts another every interval ms
     * until stopLocation().
     */
    public void startLocation() {
        handler.removeCallbacks(tick);
        started = true;
        handler.post(tick);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(tick);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    /**
     * No new fix is ever requested, so repeated results can carry the same stale position, unlike
     * AMap's client, which actively positions for each result.
     */
    private AMapLocation locate() {
        LocationManager lm = context == null ? null
                : (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            AMapLocation none = new AMapLocation("lbs");
            none.setError(ERROR_NO_LOCATION, "location service unavailable");
            return none;
        }
        boolean denied = false;
        for (String provider : PROVIDERS) {
            Location last;
            try {
                last = lm.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                denied = true;
                continue;
            } catch (IllegalArgumentException e) {
                continue;
            }
            if (last != null) {
                AMapLocation fix = new AMapLocation(last);
                if (option.needAddress()) {
                    fix.setAddress(address(last));
                }
                return fix;
            }
        }
        AMapLocation none = new AMapLocation("lbs");
        if (denied) {
            none.setError(ERROR_NO_PERMISSION, "missing location permission");
        } else {
            none.setError(ERROR_NO_LOCATION, "no location available from gps, network or passive provider");
        }
        return none;
    }

    private String address(Location location) {
        try {
            if (!Geocoder.isPresent()) {
                return "";
            }
            List<Address> list = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (list == null || list.isEmpty()) {
                return "";
            }
            Address a = list.get(0);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
                sb.append(a.getAddressLine(i));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
