/*
 * Receives callbacks from the Getui push SDK and forwards them into the app. A pass-through
 * payload is acknowledged to the SDK, sent raw to React Native as a getGetuiMsg event, then parsed
 * into a GetuiPushMsg and shown through NotificationUtil, silenced when it comes within one second
 * of the last audible one. A new client id is stored in GAStorage and announced to React Native
 * five seconds later, and the online state is kept in a static flag. The notification callbacks
 * only log, and the command callback does nothing.
 */
package com.priberix.pop.getui;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.priberix.gastorage.GAStorage;
import com.priberix.pop.PopApplication;
import com.priberix.pop.page.rn.CommonRNModule;
import com.priberix.pop.util.NotificationUtil;
import com.priberix.pop.util.PLog;
import com.priberix.pop.util.StringUtil;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public class GetuiIntentService extends GTIntentService
{
    /**
     * Window in milliseconds for both the notification and the sound throttling.
     */
    private static final long DELAY = 1000;
    private static final String TAG = "GetuiIntentService";
    /**
     * Static, so the throttle windows hold across service instances.
     */
    private static long lastNoticeTime = 0;
    private static long lastPlayTime = 0;

    public GetuiIntentService()
    {

    }

    /**
     * Last online state reported by the SDK; false until the first report.
     */
    public static boolean isOnline = false;

    @Override
    public void onReceiveServicePid(Context context, int pid)
    {
        Log.d(TAG, "onReceiveServicePid -> " + pid);
    }

    // 此方法用于接收服务器推送的消息内容
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg)
    {
// 第三方回执调用接口，默认不禁用
        final String appid = msg.getAppid();
        final String taskid = msg.getTaskId();
        final String messageid = msg.getMessageId();
        final byte[] payload = msg.getPayload();
        final String pkg = msg.getPkgName();
        final String cid = msg.getClientId();


        // Acknowledges receipt before the payload is checked, so even a null payload is reported
        // back.
        boolean ret = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
        Log.d(TAG, "call sendFeedbackMessage = " + ((ret) ? "success" : "failed"));

        Log.d(TAG, "onReceiveMessageData -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nmessageid = " + messageid + "\npkg = "
                + pkg + "\ncid = " + cid);

        if (payload == null)
        {
            Log.e(TAG, "receiver payload = null");
        }
        else
        {
            String pushMsg = new String(payload);
            PLog.d(TAG, "payload = " + pushMsg);

            if (!StringUtil.isEmpty(pushMsg))
            {
                // The raw text reaches React Native before parsing, so it arrives even when the
                // JSON parse below fails.
                sendMsgToRN(pushMsg);
            }
            else
            {
                return;
            }

            try
            {
                // Parsed inside the try, so a payload that is not JSON is logged, not thrown.
                JSONObject body = JSON.parseObject(pushMsg);
                GetuiPushMsg msg_head = JSONObject.parseObject(body.toJSONString(), GetuiPushMsg.class);
                // The parsed object's hashCode becomes its notification id; the click receiver
                // later cancels by the pushId it reads back.
                msg_head.pushId = msg_head.hashCode();
                handleReceiveMessageData(context, msg_head);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                PLog.e(TAG, "exception = " +e.getMessage());
            }
        }
    }

    private void handleReceiveMessageData(Context context, GetuiPushMsg msg)
    {
        boolean silentNotice = false;
        // Example: a message at t=0 is audible and sets the mark; one at t=400 is silent and
        // leaves the mark at 0; one at t=1000 is audible again.
        if (System.currentTimeMillis() - lastNoticeTime >= DELAY)
        {
            lastNoticeTime = System.currentTimeMillis();
        }
        else
        {
            silentNotice = true;
        }

        NotificationUtil.getInstance(context).sendPushNotify(msg, silentNotice);
    }

    private void sendMsgToRN(String pushMsg)
    {
        WritableMap map = Arguments.createMap();
        map.putString("name", "getGetuiMsg");
        map.putString("content", pushMsg);
        // Both React Native events go out on the galleon channel, told apart by their name key.
        CommonRNModule.sendEvent("galleon", map);
    }

    private void sendInitGetuiSuccToRN(String clientid)
    {
        WritableMap map = Arguments.createMap();
        map.putString("name", "geTuiInitSucc");
        map.putString("clientId", clientid);
        CommonRNModule.sendEvent("galleon", map);
    }

    @Override
    public void onReceiveClientId(Context context, final String clientid)
    {
        Log.e(TAG, "onReceiveClientId -> " + "clientid = " + clientid);

        // An empty client id is neither stored nor announced.
        if (!StringUtil.isEmpty(clientid))
        {
            GAStorage.getInstance().set("getui_client_id", clientid);
            // The announcement runs on the main thread after 5000 ms, using the id captured when
            // the callback fired.
            PopApplication.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendInitGetuiSuccToRN(clientid);
                }
            }, 5000);
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online)
    {
        Log.d(TAG, "onReceiveOnlineState -> " + (online ? "online" : "offline"));
        isOnline = online;
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg)
    {
        final String appid = msg.getAppid();
        final String taskid = msg.getTaskId();
        final String messageid = msg.getMessageId();
        final String pkg = msg.getPkgName();
        final String cid = msg.getClientId();

        Log.d(TAG, "onNotificationMessageArrived -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nmessageid = " + messageid
                + "\npkg = " + pkg + "\ncid = " + cid + "\ntitle = " + msg.getTitle() + "\ncontent = " + msg.getContent());
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg)
    {
        final String appid = msg.getAppid();
        final String taskid = msg.getTaskId();
        final String messageid = msg.getMessageId();
        final String pkg = msg.getPkgName();
        final String cid = msg.getClientId();

        Log.d(TAG, "onNotificationMessageClicked -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nmessageid = " + messageid
                + "\npkg = " + pkg + "\ncid = " + cid + "\ntitle = " + msg.getTitle() + "\ncontent = " + msg.getContent());
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage)
    {

    }

    private void playSoundWithBuffer(Runnable runAble)
    {
        // Runs the task one DELAY after the first call in each window and drops any call within a
        // second of the last accepted one.
        if (System.currentTimeMillis() - lastPlayTime >= DELAY)
        {
            PLog.d(TAG, "playSoundWithBuffer,postDelayed");
            lastPlayTime = System.currentTimeMillis();
            PopApplication.getMainHandler().postDelayed(runAble, DELAY);
        }
        else
        {

            PLog.d(TAG, "playSoundWithBuffer,return");
        }
    }

}
