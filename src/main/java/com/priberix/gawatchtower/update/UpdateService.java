/*
 * Started by the polling alarm: each start decodes the JSON extras written by UpdatePollUtil and
 * runs a silent chart update through UpdateHelper.updateCharts, which only queues the work, so
 * onStartCommand returns quickly.
 */
package com.priberix.gawatchtower.update;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.priberix.gacommon.log.GALog;
import com.priberix.gastorage.GAStorage;
import com.priberix.gawatchtower.model.TowerChartsRequestParams;
import com.priberix.gawatchtower.model.TowerPostRequestParams;
import com.google.gson.Gson;

/**
 * 定时轮询请求
 */
public class UpdateService extends Service {

    private static GALog logger = new GALog(UpdateService.class);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logger.debug("收到轮询");
        // A null intent, as when the system restarts the service, runs no update.
        if (intent == null){
            return super.onStartCommand(intent, flags, startId);
        }
        String params  = intent.getStringExtra("params");
        String postParams  = intent.getStringExtra("postParams");
        String api = intent.getStringExtra("api");
        String callback = intent.getStringExtra("callback");
        // Marks polling as active in GAStorage before the update is queued.
        GAStorage.getInstance().set("lighthouse_rolling", String.valueOf(true));
        // A missing callback extra decodes to null, so the update runs without a GAUpdateEvent.
        UpdateHelper.updateCharts(UpdateService.this,new Gson().fromJson(params, TowerChartsRequestParams.class), new Gson().fromJson(postParams, TowerPostRequestParams.class), api,true, new Gson().fromJson(callback, GAUpdateEvent.class));
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Binding is refused; the service can only be started.
        return null;
    }

}
