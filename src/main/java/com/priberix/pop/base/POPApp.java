package com.priberix.pop.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.priberix.pop.BuildInfo;
import com.priberix.pop.flavor.FlavorConfig;
import com.priberix.pop.flavor.PriberixPrd;
import com.priberix.pop.flavor.PriberixTest;
import com.priberix.pop.flavor.WumeiPrd;
import com.priberix.pop.flavor.WumeiTest;

import java.util.ArrayList;
import java.util.List;

/**
 * Version B's Application. PopApplication extends it, so (POPApp) getApplication() holds in the
 * running app. The statics are set in onCreate; activityList exists from class init so activities
 * can register before or without onCreate.
 */
public class POPApp extends Application {
    public static Context context;
    public static FlavorConfig flavorConfig;
    public static float density;
    public static List<Activity> activityList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        flavorConfig = flavorFor(BuildInfo.FLAVOR);
        density = getResources().getDisplayMetrics().density;
    }

    /**
     * Maps a build flavor name to its settings. An unknown name falls back to PRIBERIX_PRD, the
     * default build.
     */
    public static FlavorConfig flavorFor(String flavor) {
        if ("PRIBERIX_TEST".equals(flavor)) {
            return new PriberixTest();
        } else if ("WUMEI_PRD".equals(flavor)) {
            return new WumeiPrd();
        } else if ("WUMEI_TEST".equals(flavor)) {
            return new WumeiTest();
        }
        return new PriberixPrd();
    }
}
