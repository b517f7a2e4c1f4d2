/*
 * Startup screen that shows the flavor's background and moves on to the main or login screen only
 * when three conditions hold: loadingTime has passed, the store-switch check is done and the
 * update check is done. Each path sets its own flag and calls tryToNextPage, which goes ahead only
 * once all three flags are true, so they may finish in any order. Alongside the store check, a
 * chain runs from checkGPS to checkNotification to checkUpdate. Some of its dialog choices finish
 * the activity instead, leaving checkedUpdate false so the next page is never opened.
 */
package com.priberix.pop.activities;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import androidx.core.app.NotificationManagerCompat;
import androidx.appcompat.app.AlertDialog;
import android.widget.ImageView;

import com.priberix.pop.R;
import com.priberix.pop.base.POPApp;
import com.priberix.pop.http.ApiCallback;
import com.priberix.pop.http.ApiManager;
import com.priberix.pop.model.CheckChangeStoreResponse;
import com.priberix.pop.model.PopResponse;
import com.priberix.pop.model.VersionCheckResponse;
import com.priberix.pop.sp.AccountPreference;
import com.priberix.pop.sp.CommonPreference;
import com.priberix.pop.utils.ComUtil;
import com.priberix.pop.utils.LogTool;
import com.priberix.pop.utils.MyLocationManager;
import com.priberix.pop.utils.VersionCheckManager;
import com.priberix.pop.views.UpdateDialog;

import retrofit2.Call;

public class SplashActivity extends BaseActivity {
    /**
     * Minimum time in milliseconds that the splash stays up before it may move on.
     */
    long loadingTime = 1000;
    /**
     * Each flag starts false and is only ever set to true. tryToNextPage reads all three together.
     */
    volatile boolean checkedChangeStore = false;
    volatile boolean consumedLoadingTime = false;
    volatile boolean checkedUpdate = false;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initData() {
        ImageView iv_bg = (ImageView) findViewById(R.id.iv_bg);
        iv_bg.setBackgroundResource(POPApp.flavorConfig.getSplashBg());

        // When the delay ends, the minimum-time flag is set and the other two flags are checked.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                consumedLoadingTime = true;
                tryToNextPage();
            }
        }, loadingTime);

        // The store check runs in parallel with the GPS, notification and update chain that
        // follows.
        checkChangeStore();

        checkGPS();
    }

    /**
     * 检查是否可切换门店
     */
    private void checkChangeStore() {
        //当登录后，进行是否可切换门店判断处理
        if (!ComUtil.isEmpty(AccountPreference.getInstance().getAccount().token)) {
            // This request runs only when a saved token exists. Its answer is stored as the
            // "canChangeStore" preference.
            Call<PopResponse<CheckChangeStoreResponse>> call = ApiManager.getApiService().checkChangeStore();
            call.enqueue(new ApiCallback<>(getApplicationContext(), new ApiCallback.OnResultListener<CheckChangeStoreResponse>() {
                @Override
                public void onResponse(CheckChangeStoreResponse CheckChangeStoreResponse) {
                    // A null body leaves the stored preference unchanged but still counts as
                    // checked.
                    if (CheckChangeStoreResponse != null) {
                        CommonPreference.saveBoolean("canChangeStore", CheckChangeStoreResponse.changeStore);
                    }
                    checkedChangeStore = true;
                    tryToNextPage();
                }

                @Override
                public void onFailure(String result, String code) {
                    LogTool.e("checkChangeStore()失败");
                    // For these two codes checkedChangeStore stays false, so this activity never
                    // reaches nextPage and navigation is left to ComUtil.reLogin.
                    if ("041000".equals(code) || "041002".equals(code)) {
                        ComUtil.reLogin(SplashActivity.this);
                    } else {
                        checkedChangeStore = true;
                        tryToNextPage();
                    }
                }
            }));
        } else {
            // With no token there is nothing to check, so the flag is set at once.
            checkedChangeStore = true;
            tryToNextPage();
        }
    }

    /**
     * 检测GPS
     */
    private void checkGPS() {
        // 判断GPS是否打开，如若没有打开，提示打开
        LocationManager locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);
        // When the GPS provider is off, a dialog that cannot be dismissed offers to open the
        // settings. Choosing to continue goes on to checkNotification just as the GPS-on branch
        // does.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            //提示框
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(POPApp.flavorConfig.getIcon());
            builder.setTitle("温馨提示");
            builder.setMessage("GPS未开启，这可能会影响定位功能，是否前去开启GPS？");
            builder.setPositiveButton("前去开启", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    // 跳转到系统设置中打开GPS
                    Intent intent = new Intent();
                    // The location settings screen is tried first, and the general settings screen
                    // is the fallback if no activity handles that action.
                    intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        // 如若没有该Activity则前往设置
                        intent.setAction(Settings.ACTION_SETTINGS);
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogTool.e(e.getMessage());
                        }
                    }
                    // The splash closes after the settings attempt whether or not it worked.
                    // checkedUpdate is never set on this path, so nextPage cannot run.
                    finish();
                }
            });
            builder.setNegativeButton("继续使用", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    // Starts a location lookup before the chain moves on to the notification
                    // check.
                    MyLocationManager.getInstance().getLocation();
                    checkNotification();
                }
            });
            // Because the dialog is not cancelable, the user must pick a button, and the chain
            // cannot stall on a dismissed dialog.
            builder.setCancelable(false);
            builder.show();
        } else {
            MyLocationManager.getInstance().getLocation();
            checkNotification();
        }
    }

    /**
     * 检测通知是否开启
     */
    private void checkNotification() {
        //判断通知是否开启
        NotificationManagerCompat managerCompat = NotificationManagerCompat.from(POPApp.context);
        // Asks through the application-wide context whether the app may post notifications.
        boolean isOpened = managerCompat.areNotificationsEnabled();
        if (!isOpened) {
            //提示框
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(POPApp.flavorConfig.getIcon());
            builder.setTitle("温馨提示");
            builder.setMessage("通知消息权限未开启，为正常使用，请至系统设置或通知中心中开启权限");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    // The positive button closes the splash. Only the negative button continues to
                    // checkUpdate.
                    finish();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    checkUpdate();
                }
            });
            // Not cancelable, so one of the two buttons must decide between closing and
            // continuing.
            builder.setCancelable(false);
            builder.show();
        } else {
            checkUpdate();
        }
    }

    /**
     * 检查更新
     */
    private void checkUpdate() {
        final VersionCheckManager updateManager = new VersionCheckManager(this);
        updateManager.checkUpdate(new VersionCheckManager.CheckListener() {
            @Override
            public void onChecked(final VersionCheckResponse response) {
                // The update dialog appears only when the response, its versionInfo and hasUpdate
                // are all present. In every other case the update counts as checked.
                if (response != null && response.versionInfo != null && response.hasUpdate) {
                    updateManager.showConfirmDialog(response, new UpdateDialog.DialogListener() {
                        @Override
                        public void onConfirm() {
                            // Confirming a forced update (forcedUpdate == 1) leaves checkedUpdate
                            // false, so the splash does not advance. Confirming an optional update
                            // lets it continue.
                            if (response.versionInfo.forcedUpdate != 1) {
                                checkedUpdate = true;
                                tryToNextPage();
                            }
                        }

                        @Override
                        public void onCancel() {
                            // Cancelling a forced update closes the splash, while cancelling an
                            // optional one continues.
                            if (response.versionInfo.forcedUpdate == 1) {
                                finish();
                            } else {
                                checkedUpdate = true;
                                tryToNextPage();
                            }
                        }
                    });
                } else {
                    checkedUpdate = true;
                    tryToNextPage();
                }
            }
        });
    }

    private void tryToNextPage() {
        // For example, if the update check ends at 300 ms and the store check at 600 ms, both
        // calls find consumedLoadingTime false. Only the 1000 ms timer's call sees all three flags
        // true and opens the next page.
        if (checkedChangeStore && consumedLoadingTime && checkedUpdate) {
            nextPage();
        }
    }

    /**
     * 跳转到下一页
     */
    private void nextPage() {
        // The saved token decides where to go, and both branches finish the splash so that Back
        // does not return to it.
        if (!ComUtil.isEmpty(AccountPreference.getInstance().getAccount().token)) {
            // 已登录，跳转主界面
            MainActivity.startAction(ctx);
            finish();
        } else {
            // 未登录，跳转登录页
            LoginActivity.startAction(ctx);
            finish();
        }
    }
}
