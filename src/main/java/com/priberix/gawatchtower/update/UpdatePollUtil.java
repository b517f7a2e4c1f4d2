/*
 * Starts and stops periodic update polling through AlarmManager. startPollingService writes the
 * request parameters, API base and optional callback as JSON extras on an intent for the given
 * service class and sets a repeating alarm that starts it. stopPollingService cancels the alarm
 * for that same class, and UpdateService reads these extras back.
 */
package com.priberix.gawatchtower.update;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.priberix.gacommon.base.ThreadUtils;
import com.priberix.gacommon.log.GALog;
import com.priberix.gastorage.UpdateStorage;
import com.priberix.gawatchtower.model.TowerChartsRequestParams;
import com.priberix.gawatchtower.model.TowerPostRequestParams;
import com.google.gson.Gson;

public class UpdatePollUtil {

    private static GALog logger = new GALog(UpdatePollUtil.class);

    /**
     * 开启轮询请求
     */
    public static void startPollingService(final Context context, final Class<?> cls, final TowerChartsRequestParams params,
                                           final TowerPostRequestParams postParams, final String api, final GAUpdateEvent event) {
        // Scheduling is posted to the UI thread, so this call returns before the alarm exists.
        ThreadUtils.postOnUIThread(new Runnable() {
            @Override
            public void run() {
                logger.debug("收到开始轮询请求");
                AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                Intent i = new Intent(context, cls);
                i.putExtra("params", new Gson().toJson(params));
                i.putExtra("postParams", new Gson().toJson(postParams));
                i.putExtra("api", api);
                if (event != null) {
                    i.putExtra("callback", new Gson().toJson(event));
                }
                // Request code 0 with FLAG_UPDATE_CURRENT reuses the pending intent for this
                // class, so a repeat call refreshes the extras and replaces the alarm rather than
                // adding another.
                PendingIntent pi = PendingIntent.getService(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
                // First run is immediate; the interval is the stored seconds times 1000, so 300
                // gives 300000 ms. ELAPSED_REALTIME does not wake a sleeping device.
                manager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), UpdateStorage.getInstance(context).getLong(UpdateHelper.UPDATE_ROLL_TIME_KEY) * 1000, pi);
            }
        });
    }

    /**
     * 取消轮询请求
     */
    public static void stopPollingService(Context context, Class<?> cls) {
        logger.debug("收到取消轮询请求");
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, cls);
        // Intent matching ignores extras, so this bare intent matches the pending intent that
        // startPollingService registered for the same class.
        PendingIntent pi = PendingIntent.getService(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        manager.cancel(pi);
    }
}
