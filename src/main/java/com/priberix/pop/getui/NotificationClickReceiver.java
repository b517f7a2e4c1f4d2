/*
 * Handles the notification-click broadcast: it reads the message JSON from the intent's extras
 * string and cancels the notification whose id matches its pushId.
 */
package com.priberix.pop.getui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.priberix.pop.util.NotificationUtil;
import com.priberix.pop.util.PLog;

public class NotificationClickReceiver extends BroadcastReceiver
{
    public static final String TAG = "NotificationClickReceiver";
    /**
     * Action string this receiver reacts to; other actions are ignored.
     */
    public static  String PUSH_NOTIFICATION_CLICK = "NotificationClickAction";

    public NotificationClickReceiver()
    {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        String extras = null;
        if (action.equals(PUSH_NOTIFICATION_CLICK))
        {
            extras = intent.getStringExtra("extras");
            processNotificationOnClick(context, extras);
        }
    }

    private void processNotificationOnClick(Context context, String extras)
    {
        try
        {
            // Malformed extras, or a null result here, lead to the catch below and nothing is
            // cancelled.
            GetuiPushMsg msg = JSONObject.parseObject(extras, GetuiPushMsg.class);

            PLog.i(TAG, " processNotificationOnClick, message:" + extras);

            PLog.d(TAG, "用户点击打开了通知");

            PLog.d(TAG, "pushId = " + msg.pushId);

            // A missing pushId field parses as 0, so id 0 is cancelled.
            NotificationUtil.getInstance(context).cancelNotify(msg.pushId);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
