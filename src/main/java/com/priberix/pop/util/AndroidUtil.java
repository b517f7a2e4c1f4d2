/*
 * Static helpers for process lookup, the stored device id, the app version, device and network
 * details, window brightness, and dp/px conversion. The methods share no state of their own; most
 * read system services or Build fields on every call. The IMEI, Android id, MAC, user agent and
 * SIM operator getters turn null into "", and the IMEI and MAC getters also turn exceptions into
 * "", so callers can put the values straight into maps or strings.
 */
package com.priberix.pop.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.priberix.pop.BuildConfig;
import com.priberix.pop.PopApplication;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Device, app and display helpers. The tracking getters give "" when a value can't be read.
 */
public class AndroidUtil {

    /**
     * A linear scan of the running app processes. It returns null when the list is null or no
     * entry has that pid. Newer Android versions list mainly the caller's own processes here.
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    /**
     * The match is on the exact full process name, such as a ":pushservice" suffixed name.
     * processName must not be null, since equals is called on it.
     */
    public static boolean isProcessAlive(Context context, String processName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (processName.equals(info.processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The device id: the one kept from the old version if any, else a random one made once.
     */
    public static String getUUID(Context context) {
        // The legacy id takes priority. Otherwise the stored random id is used; if there is none,
        // a UUID with its dashes removed (32 hex characters) is generated and saved, so later
        // calls return the same value.
        String uuid = SharedUtils.Companion.getLegacyUUID();
        if (!StringUtil.isEmpty(uuid)) {
            return uuid;
        }
        uuid = SharedUtils.Companion.getPriberixRandomUUID();
        if (StringUtil.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString().replace("-", "");
            SharedUtils.Companion.setPriberixRandomUUID(uuid);
        }
        return uuid;
    }

    /**
     * Returns null on any failure, and the two version getters then fall back to the BuildConfig
     * values.
     */
    private static PackageInfo getPackageInfo() {
        Context context = PopApplication.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getAppVersionName() {
        PackageInfo info = getPackageInfo();
        return info != null && info.versionName != null ? info.versionName : BuildConfig.VERSION_NAME;
    }

    public static int getAppVersionCode() {
        PackageInfo info = getPackageInfo();
        return info != null ? info.versionCode : BuildConfig.VERSION_CODE;
    }

    public static String getVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getDeviceInfo() {
        // For example, manufacturer X, model Y and SDK level 30 give "X Y SDK 30".
        return Build.MANUFACTURER + " " + Build.MODEL + " SDK " + Build.VERSION.SDK_INT;
    }

    /**
     * Fills the keys ssid, bssid, rssi and linkSpeed. String.valueOf turns a null SSID into
     * "null". Any exception is logged, and whatever was filled so far is returned, possibly an
     * empty map.
     */
    public static Map<String, String> getWifiInfo() {
        Map<String, String> map = new HashMap<String, String>();
        try {
            WifiManager wm = (WifiManager) PopApplication.getContext().getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm.getConnectionInfo();
            if (info != null) {
                map.put("ssid", String.valueOf(info.getSSID()));
                map.put("bssid", String.valueOf(info.getBSSID()));
                map.put("rssi", String.valueOf(info.getRssi()));
                map.put("linkSpeed", String.valueOf(info.getLinkSpeed()));
            }
        } catch (Exception e) {
            PLog.e("AndroidUtil", e.getMessage());
        }
        return map;
    }

    /**
     * The window's brightness on a 0..255 scale, the system setting when the window has none.
     */
    public static float getScreenBright(Activity activity) {
        // A window value of 0..1 is scaled to 0..255, so 0.5 gives 127.5. A negative value means
        // there is no window override, so the system setting is read instead, defaulting to 255 if
        // it is missing.
        float value = activity.getWindow().getAttributes().screenBrightness;
        if (value >= 0) {
            return value * 255;
        }
        return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
    }

    /**
     * Takes the window's 0..1 scale, where a negative value means follow the system. A result of
     * getScreenBright must therefore be divided by 255 before being passed back in.
     */
    public static void setScreenBrightness(Activity activity, float value) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = value;
        activity.getWindow().setAttributes(lp);
    }

    public static void stopHighlight(Activity activity) {
        // BRIGHTNESS_OVERRIDE_NONE is negative, which removes the window override and restores the
        // system brightness.
        setScreenBrightness(activity, WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
    }

    public static void openBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The new-task flag is added only when the context is not an Activity, because starting
        // from a non-activity context requires it.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Returns false for any non-Activity context, such as the application context, as well as for
     * a finishing or destroyed Activity.
     */
    public static boolean canShowDialog(Context context) {
        if (!(context instanceof Activity)) {
            return false;
        }
        Activity activity = (Activity) context;
        return !activity.isFinishing() && !activity.isDestroyed();
    }

    public static int dip2px(Context context, int dp) {
        // Adding 0.5 before truncation rounds positive results to the nearest pixel: 10dp at
        // density 2.75 gives 27.5 + 0.5, which becomes 28. Negative input rounds toward zero, so
        // -10dp gives -27.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context context, float px) {
        // 100px at density 3 gives 33.33 + 0.5, which truncates to 33dp.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the framework's status_bar_height dimension by name and returns 0 when it does
        // not exist.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager or no active network both give false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Any exception, such as one from a missing phone permission, is caught and yields "".
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getOAID() {
        return "";
    }

    public static String getAndroidID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getMacAddress() {
        try {
            WifiManager wm = (WifiManager) PopApplication.getContext().getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            // A null manager or connection info throws inside the try and yields "".
            String mac = wm.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getUserAgent() {
        // Reads the runtime's default HTTP agent property.
        String agent = System.getProperty("http.agent");
        return agent == null ? "" : agent;
    }

    public static String getOSType(Context context) {
        return "Android";
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getSimOperatorName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service or a null name both give "".
        String name = tm == null ? null : tm.getSimOperatorName();
        return name == null ? "" : name;
    }
}
