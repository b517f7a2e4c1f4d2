/*
 * Starts the Getui SDK from an activity, asking for storage and phone-state permissions first when
 * they are missing.
 */
package com.priberix.pop.getui;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.igexin.sdk.PushManager;

public class GetuiUtils
{
    public static final String TAG = "GetuiUtils";

    /**
     * Request code the activity gets back in its permission result callback.
     */
    private static final int REQUEST_PERMISSION = 0;


    public static void initGetui(Activity activity)
    {
        Log.d(TAG, "initializing sdk...");
        PackageManager pkgManager = activity.getPackageManager();

        boolean sdCardWritePermission = pkgManager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, activity
                .getPackageName()) == PackageManager.PERMISSION_GRANTED;

        boolean phoneSatePermission = pkgManager.checkPermission(Manifest.permission.READ_PHONE_STATE, activity
                .getPackageName()) == PackageManager.PERMISSION_GRANTED;

        // By precedence this is (API 23+ and no storage permission) or no phone-state permission,
        // so a missing phone-state permission triggers a request on any version; when asking, the
        // SDK is not initialized here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !sdCardWritePermission || !phoneSatePermission)
        {
            requestPermission(activity);
        }
        else
        {
            PushManager.getInstance().initialize(activity, GetuiPushService.class);
        }

        // 注册 GetuiIntentService, sdk 通过它传递数据, 需要在 AndroidManifest 中声明
        PushManager.getInstance().registerPushIntentService(activity, GetuiIntentService.class);
    }

    public static void requestPermission(Activity activity)
    {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest
                .permission.READ_PHONE_STATE}, REQUEST_PERMISSION);
    }
}
