/*
 * Sets up the app process: onCreate stores the instance and application context in static fields,
 * reads ENV, and runs init. init sets up storage, location, web view and event tracking, but only
 * in the main process. After that, onCreate sets up the database, logging, statistics, image
 * loading and Umeng in every process. Static getters expose the instance, the context, a
 * main-thread Handler and the MainActivity registered through setMainActivity. A lifecycle
 * callback counts started minus stopped activities to notice when the app returns to the
 * foreground, and then starts the push client if its ":pushservice" process is not running.
 */
package com.priberix.pop;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.priberix.gacommon.log.GALog;
import com.priberix.gastorage.GAStorage;
import com.priberix.gastorage.MMKVImpl;
import com.priberix.pop.business.databury.BuryPointApi;
import com.priberix.pop.business.databury.BuryPointData;
import com.priberix.pop.getui.GetuiUtils;
import com.priberix.pop.page.web.X5WebviewManager;
import com.priberix.pop.util.AndroidUtil;
import com.priberix.pop.util.LocUtil;
import com.priberix.pop.util.PLog;
import com.priberix.pop.util.ThrdStatisticsAPI;
import com.priberix.pop.util.fresco.FrescoUtils;
import com.priberix.trackingreport.BuryPointManager;
import com.umeng.analytics.MobclickAgent;

import org.litepal.LitePal;

public class PopApplication extends com.priberix.pop.base.POPApp {
    private static final String TAG = PopApplication.class.getSimpleName();

    private static PopApplication instance;

    public static String ENV;
    /**
     * Bound to the main Looper when the class loads, so anything posted through getMainHandler
     * runs on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static Context applicationContext;
    /**
     * Null until setMainActivity is called; the static field then keeps whatever activity was last
     * passed in.
     */
    private static MainActivity mainActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Must be set before init(), which passes applicationContext to MMKVImpl, X5WebviewManager
        // and BuryPointManager.
        applicationContext = getApplicationContext();

        ENV = String.valueOf(BuildConfig.API_CONFIG);

        init();

        // Everything from here on runs in every process, including those where init skipped its
        // setup.
        LitePal.initialize(applicationContext);
        GALog.setGlobalLevel(0);

        ThrdStatisticsAPI.initialization(this);

        FrescoUtils.getInstance().initFresco(applicationContext);
        registerActivityLifecycleCallbacks(activityLifecycleCallbacks);

        // Turns off Umeng's automatic activity duration tracking and turns on its debug mode.
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.setDebugMode(true);
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static Context getContext() {
        return applicationContext;
    }

    public static void setMainActivity(MainActivity activity) {
        mainActivity = activity;
    }

    public static MainActivity getMainActivity() {
        return mainActivity;
    }

    public static PopApplication getInstance() {
        return instance;
    }

    /**
     * Setup runs only when the process name equals "com.priberix.pop". Other processes, such as
     * ":pushservice", skip storage, location, web view and tracking setup. If the name cannot be
     * read (null), nothing here runs in any process.
     */
    public void init() {
        // Looks up the current process's name by PID, since every process of the app creates this
        // Application class.
        String processName = AndroidUtil.getProcessName(this, android.os.Process.myPid());
        if (processName != null) {
            PLog.d("0000", "processName = " + processName);
            boolean defaultProcess = processName.equals("com.priberix.pop");
            PLog.d("0000", "defaultProcess = " + defaultProcess);

            // 以下内容只需要在应用进程初始化调用一次即可
            if (defaultProcess) {
                MMKVImpl mmkvImpl = new MMKVImpl(applicationContext);
                // Storage is set up before BuryPointApi.onApplicationStart, because every
                // BuryPointData reads the stored user info through GAStorage when it is built.
                GAStorage.getInstance().init(mmkvImpl);

                // Location is set up before tracking starts, since each event's system block reads
                // latitude and longitude from LocUtil.
                LocUtil.getInstance().init(this);

                Log.d(TAG, "forbiddent foreground pda>>");
                Intent intent = new Intent("com.android.scanservice.output.foreground");
                intent.putExtra("Scan_output_foreground", false);
                // Broadcasts the action with the extra Scan_output_foreground set to false; any
                // receiver registered for that action gets it, and nothing waits for a reply.
                sendBroadcast(intent);

                X5WebviewManager.init(applicationContext);

                BuryPointManager.getInstance().init(applicationContext);
                BuryPointManager.getInstance().setParseClazzMode(BuryPointData.class);
                BuryPointManager.getInstance().openDebugMode(false);
                // Passes 20 events and 20 * 1000 = 20,000 ms (20 s) as the per-report limits.
                BuryPointManager.getInstance().configReportOnceMaxCount(20);
                BuryPointManager.getInstance().configReportOnceMaxMillisecond(20 * 1000);
                // Records one "cold" application_start event each time the main process is
                // created.
                BuryPointApi.onApplicationStart("cold");
            }
        }
    }

    public void exit() {
        // Ends the process at once with status 0, so no further lifecycle callbacks run.
        System.exit(0);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Because activityAmount counts started minus stopped activities, 0 here means no
            // activity was visible. Example: A starts (0 to 1, push check), B starts (1 to 2), A
            // stops (2 to 1), B stops (1 to 0, background log).
            if (activityAmount == 0) {
                PLog.d(TAG, "地推app回到前台");
                boolean getuiServiceExist = AndroidUtil.isProcessAlive(PopApplication.this, "com.priberix.pop:pushservice");
                PLog.d(TAG, "getuiServiceExist = " + getuiServiceExist);
                // Push is started with the starting activity only when the ":pushservice" process
                // is not found alive.
                if (!getuiServiceExist) {
                    GetuiUtils.initGetui(activity);
                }
            }
            activityAmount++;
            PLog.d(TAG, "activityAmount = " + activityAmount);
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            activityAmount--;
            if (activityAmount == 0) {
                PLog.d(TAG, "地推app回到后台");
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    /**
     * Touched only from the lifecycle callbacks, which Android calls on the main thread.
     */
    private int activityAmount = 0;
}
