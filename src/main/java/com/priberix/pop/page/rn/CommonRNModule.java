/*
 * Native module exposed to React Native, giving JS constants, request headers, device and location
 * data, screen brightness, clipboard and image-saving helpers. Most methods answer through a
 * callback invoked as (null, result), and getHeader builds its map partly from the user info JSON
 * stored under pop_user_info. The constructor stores the React context in a static field, which
 * the static sendEvent then uses to emit events to JS. Several helpers fall back to
 * MainActivity.mContext when there is no current activity.
 */
package com.priberix.pop.page.rn;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import androidx.annotation.Nullable;

import com.amap.api.location.AMapLocation;
import com.priberix.gacommon.log.GALog;
import com.priberix.gastorage.GAStorage;
import com.priberix.pop.MainActivity;
import com.priberix.pop.PopApplication;
import com.priberix.pop.model.UserInfo;
import com.priberix.pop.page.web.WebCookieUtil;
import com.priberix.pop.util.AndroidUtil;
import com.priberix.pop.util.LocUtil;
import com.priberix.pop.util.SaveImageMoudle;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * @desc: RN交互的原生模块
 */
public class CommonRNModule extends ReactContextBaseJavaModule {

    static GALog logger = new GALog(CommonRNModule.class);
    private static final String env = "env";

    /**
     * Static and overwritten by each constructed module, so sendEvent uses the most recently
     * created context; it stays null until a module exists.
     */
    private static ReactContext mReactContext;

    /**
     * Kept across calls on this instance, so it holds the result of the most recent
     * saveImageByURL.
     */
    private String saveImageState;

    private static final String MOUDULE_NAME = "CommonRNModule";

    public CommonRNModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;
    }


    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        // JS reads these once as constants: env as the string form of PopApplication.ENV and
        // appVersionCode as AndroidUtil returns it.
        constants.put(env, String.valueOf(PopApplication.ENV));
        constants.put("appVersionCode", AndroidUtil.getAppVersionCode());

        return constants;
    }


    @ReactMethod
    public void loading() {
        logger.debug("------------------调用原生 --- loading()");
    }

    @ReactMethod
    public void getHeader(Callback callback) {
        logger.debug("--调用原生 --- getHeader() : " + callback);
        String json = null;
        try {
            json = GAStorage.getInstance().get("pop_user_info");
            // Gson returns null for a null json string, so with no stored user the header is sent
            // without a token.
            UserInfo userInfo = new Gson().fromJson(json, UserInfo.class);
            WritableMap map = Arguments.createMap();
            map.putString("versionName", AndroidUtil.getAppVersionName());
            map.putString("versionCode", String.valueOf(AndroidUtil.getAppVersionCode()));
            map.putString("sysVersion", AndroidUtil.getVersion());
            map.putString("platform", "ANDROID");
            map.putString("device", AndroidUtil.getModel());
            map.putString("timestamp", String.valueOf(System.currentTimeMillis()));
            // clientId is fixed at 3, and gitCode repeats the version name.
            map.putString("clientId", "3");
            map.putString("gitCode", AndroidUtil.getAppVersionName());
            if (userInfo != null) {
                map.putString("token", userInfo.token);
            }
            // A null first argument marks success; any exception above is only printed, and then
            // the callback is never called.
            callback.invoke(null, map);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void updateLightHouse() {
        logger.debug("updateLightHouse 选择门店后请求航海图");
        // Same call as updateCharts: both trigger MainActivity.executUpdate with 0.
        MainActivity.executUpdate(0);
    }

    @ReactMethod
    public void logout() {
        Context context = getReactApplicationContext();
        WebCookieUtil.removeCookie(context);
    }

    /**
     * 更新cookie
     */
    @ReactMethod
    public void updateUserTokenCookie(String userToken) {
        WebCookieUtil.setCookieTicketTokenCookie(userToken);
    }

    @ReactMethod
    public void updateCharts() {
        logger.debug("updateCharts 选择门店后请求航海图");
        MainActivity.executUpdate(0);
    }

    @ReactMethod
    public void getWifiInfo(Callback callback) {
        WritableMap map = Arguments.createMap();
        Map<String, String> mapJava = AndroidUtil.getWifiInfo();
        // Each entry from AndroidUtil is copied as a string into the map sent to JS.
        for (Map.Entry<String, String> entry : mapJava.entrySet()) {
            map.putString(entry.getKey(), entry.getValue());
        }
        callback.invoke(null, map);
    }

    @ReactMethod
    public void getLocation(final Callback callback) {
        // Filled with lat and lng inside onResult just before the callback is invoked.
        final WritableMap rnMap = Arguments.createMap();
        LocUtil.getInstance().invokeLocation(new LocUtil.OnLocListener() {
            // Errors are ignored, so JS gets no callback when locating fails.
            @Override
            public void onError(int errorCode, String errorMsg) {

            }

            @Override
            public void onResult(double lng, double lat, String addressInfo, AMapLocation locInfo) {
                rnMap.putDouble("lat", lat);
                rnMap.putDouble("lng", lng);
                callback.invoke(null, rnMap);
            }
        } );
    }

    @ReactMethod
    public void getScreenBright(Callback callback) {
        // Divides the raw value by 255 before returning, e.g. 128 becomes about 0.502; the current
        // activity is used when present, else MainActivity.mContext.
        float res = AndroidUtil.getScreenBright(getCurrentActivity() == null ? (Activity) MainActivity.mContext : getCurrentActivity());
        callback.invoke(null, res / 255);
    }

    @ReactMethod
    public void changeScreenBright(String arg) {
        try {
            // Only the string 1 sets brightness, to 1.0 via Float.valueOf; any other value,
            // including null, calls stopHighlight instead.
            if ("1".equals(arg)) {
                AndroidUtil.setScreenBrightness(getCurrentActivity() == null ? (Activity) MainActivity.mContext : getCurrentActivity(), Float.valueOf(arg));
            } else {
                AndroidUtil.stopHighlight(getCurrentActivity() == null ? (Activity) MainActivity.mContext : getCurrentActivity());
            }
        } catch (NumberFormatException e) {

        }
    }

    /**
     * 获取设备唯一标识
     */
    @ReactMethod
    public void getClientId(Callback callback) {
        // The id from AndroidUtil.getUUID goes to JS unchanged as the callback's second argument.
        String uniqueId = AndroidUtil.getUUID(MainActivity.mContext);
        callback.invoke(null, uniqueId);
    }

    @ReactMethod
    public void openURL(String url, boolean needExit) {
        AndroidUtil.openBrowser(MainActivity.mContext, url);
        // After the browser opens, needExit true also exits the app through PopApplication.
        if (needExit) {
            ((PopApplication) MainActivity.mContext.getApplicationContext()).exit();
        }
    }

    @ReactMethod
    public void setTextToClipboard(String url) {
        // Any clipboard failure is swallowed, and JS receives no result either way.
        try {
            ClipboardManager clipboardManager = (ClipboardManager) MainActivity.mContext.getSystemService(
                    Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("Label", url);
            clipboardManager.setPrimaryClip(clipData);
        } catch (Exception e) {

        }
    }

    @ReactMethod
    public void saveImageByURL(String url, final Callback callback) {
        SaveImageMoudle saveImageMoudle = new SaveImageMoudle(MainActivity.mContext);
        saveImageMoudle.saveImageByURL(url, new SaveImageMoudle.SaveImageCallBack() {
            @Override
            public void onSaved(boolean isSuccessDownload) {
                // Maps the download outcome to the string JS receives: 2 when saved, 1 otherwise.
                if (isSuccessDownload) {
                    saveImageState = "2";
                } else {
                    saveImageState = "1";
                }
                callback.invoke(null, saveImageState);
            }
        });
    }


    @ReactMethod
    public void getVersionName(Callback callback) {
        callback.invoke(null, AndroidUtil.getAppVersionName());
    }

    @Override
    public String getName() {
        // JS looks this module up by this name, so the string must match the name used on the JS
        // side.
        return MOUDULE_NAME;
    }


    /**
     * 原生给RN发送事件通知  eventName事件类型
     */
    public static void sendEvent(String eventName, @Nullable WritableMap params) {

        // With no context yet, the event is only logged and dropped; failures while emitting are
        // also only printed.
        if (mReactContext != null) {
            logger.debug("原生给RN发送事件： eventName = " + eventName + ", params = " + params + ",mReactContext = " + mReactContext + ",moduleName:");
            try {
                mReactContext
                        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit(eventName, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            logger.debug("reactContext==null");
        }
    }
}
