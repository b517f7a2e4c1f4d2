package com.priberix.pop.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.priberix.pop.activities.LoginActivity;
import com.priberix.pop.base.POPApp;
import com.priberix.pop.sp.AccountPreference;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared helpers for Version B: text checks, password hashing, app/device facts sent as request
 * headers, and the session exits (reLogin, exitApp) that walk POPApp.activityList.
 */
public class ComUtil {

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * MD5 of the UTF-8 bytes as 32 lower-case hex digits. Null counts as "".
     */
    public static String MD5(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest((s == null ? "" : s).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Mainland mobile number: exactly 11 digits starting with 1.
     */
    public static boolean isPhone2(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * The version code as text, since it goes into String header maps.
     */
    @SuppressWarnings("deprecation")
    public static String getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Android release, e.g. "15".
     */
    public static String getSysVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Device model, e.g. "Pixel 7".
     */
    public static String getDevice() {
        return Build.MODEL;
    }

    /**
     * Ends the session: clears the saved account (token included; the "acc" prefill in
     * CommonPreference stays), finishes every open Version B activity and opens the login screen
     * as a new task.
     */
    public static void reLogin(Context context) {
        AccountPreference.getInstance().clear();
        finishAll();
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Finishes every activity in POPApp.activityList.
     */
    public static void exitApp() {
        finishAll();
    }

    private static void finishAll() {
        // A copy, because finishing may remove entries from the list while iterating.
        List<Activity> activities = new ArrayList<>(POPApp.activityList);
        for (Activity activity : activities) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
