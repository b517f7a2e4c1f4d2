/*
 * Device, app, location and session details, read each time a BuryPointData is built and
 * serialized under $system.
 */
package com.priberix.pop.business.databury;

import android.content.Context;

import com.priberix.pop.util.AndroidUtil;
import com.priberix.pop.util.LocUtil;
import com.priberix.pop.util.NetWorkUtils;

public class BuryPointSystem {
    public String oaid;
    public String imei;
    public String android_id;
    public String mac;
    public String user_agent;
    public String dev_type;
    public String dev_manufacturer;
    public String dev_platform;
    public String dev_platform_version;
    public String dev_carrier;
    public String dev_network_type;
    public String lat;
    public String lng;
    public String channel_id;

    public String app_notification_state;
    /**
     * Field initializers run before the constructor body on each construction, so app version,
     * first session time and session count are read for every event.
     */
    public String app_version = AndroidUtil.getAppVersionName();

    public String screen_width;
    public String screen_height;
    public String first_session_time = BuryPointUtil.getFirstSessionTime();
    public String session_count = String.valueOf(BuryPointUtil.getSessionCount());

    protected BuryPointSystem(Context context) {
        imei = AndroidUtil.getImei(context);
        oaid = AndroidUtil.getOAID();
        android_id = AndroidUtil.getAndroidID(context);
        mac = AndroidUtil.getMacAddress();
        user_agent = AndroidUtil.getUserAgent();
        dev_type = AndroidUtil.getOSType(context);
        dev_platform = "Android";
        dev_platform_version = AndroidUtil.getOSVersion();
        dev_manufacturer = AndroidUtil.getManufacturer();

        // A coordinate of exactly 0 counts as no fix and is sent as ""; e.g. lat 31.2 gives
        // "31.2".
        lat = LocUtil.getInstance().getLat() != 0 ? LocUtil.getInstance().getLat() + "" : "";
        lng = LocUtil.getInstance().getLng() != 0 ? LocUtil.getInstance().getLng() + "" : "";

        // The same fixed value for every event, as with dev_platform above.
        channel_id = "publish";
        // Screen sizes are sent as decimal strings.
        screen_height = String.valueOf(AndroidUtil.getScreenHeight(context));
        screen_width = String.valueOf(AndroidUtil.getScreenWidth(context));
        dev_carrier = AndroidUtil.getSimOperatorName(context);
        dev_network_type = NetWorkUtils.getNetWorkType(context);
    }
}
