/*
 * Builds and posts status-bar notifications for incoming push messages, and lets callers cancel
 * them; two static methods stop or turn back on the push service. One shared instance holds the
 * NotificationManager and the context. Every getInstance call after the first rebinds both to the
 * context passed in. sendPushNotify uses the message's pushId as the notification id and as the
 * PendingIntent request code, so cancelNotify(pushId) removes that push's notification.
 */
package com.priberix.pop.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.priberix.pop.MainActivity;
import com.priberix.pop.PopApplication;
import com.priberix.pop.R;
import com.priberix.pop.getui.GetuiPushMsg;
import com.igexin.sdk.PushManager;

/**
 * Notification管理器
 */
public class NotificationUtil {
	private static final String TAG = "NotificationUtil";

	private NotificationManager mNotifyMgr;
	private Context mContext;
	/**
	 * Volatile, so the double-checked locking in getInstance never hands another thread a partly
	 * constructed instance.
	 */
	private volatile static NotificationUtil nuInst;
	
	private NotificationUtil(Context ctx) {
		init(ctx);
	}
	
	private void init(Context ctx) {
		mContext = ctx;
		mNotifyMgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	public static NotificationUtil getInstance(Context ctx) {
		if (nuInst == null) {
			synchronized (NotificationUtil.class) {
				if (nuInst == null) {
					nuInst = new NotificationUtil(ctx);
				}
			}
		}
		else {
			// An existing instance is re-initialised on every call, so the most recent caller's
			// context is the one used to build notifications.
			nuInst.init(ctx);					
		}

		return nuInst;
		
	}

	public void sendPushNotify(final GetuiPushMsg gIt, boolean silent){
		PLog.d(TAG, "sendPushNotify");
		try {
			String title = gIt.title;

			// A null or empty title falls back to the app name.
			if (TextUtils.isEmpty(title)){
				title = mContext.getResources().getString(R.string.app_name);
			}

			// With no content, nothing is posted and the method returns after logging.
			if (StringUtil.isEmpty(gIt.content)) {
				PLog.e(TAG, "content is empty...");
				return;
			}

			NotificationCompat.Builder notifyBuilder=new NotificationCompat.Builder(mContext)
					.setSmallIcon(R.drawable.icon)
					.setContentTitle(title)
					.setContentText(gIt.content);

			// 静默时只亮灯，否则同时响铃和震动
			int sound = silent ? 0 : 1;
			int vibrate = silent ? 0 : 1;

			// Both inputs come from silent. silent true gives DEFAULT_LIGHTS only; silent false
			// gives LIGHTS | SOUND | VIBRATE.
			int defaultFlag;
			if (sound == 0 && vibrate == 0) {
				defaultFlag = NotificationCompat.DEFAULT_LIGHTS;
			}
			else if (sound == 0 && vibrate != 0) {
				defaultFlag = NotificationCompat.DEFAULT_LIGHTS | NotificationCompat.DEFAULT_VIBRATE;
			}
			else if (sound != 0 && vibrate == 0) {
				defaultFlag = NotificationCompat.DEFAULT_LIGHTS | NotificationCompat.DEFAULT_SOUND;
			}
			else {
				defaultFlag = NotificationCompat.DEFAULT_LIGHTS | NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE;
			}

			notifyBuilder.setDefaults(defaultFlag);

			// A tap opens MainActivity with gotoMsgList set to true. SINGLE_TOP reuses the
			// activity if it is already on top.
			Intent intent = new Intent(mContext, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("gotoMsgList",true);

			// Using pushId as the request code keeps the PendingIntents of different pushes apart.
			// FLAG_UPDATE_CURRENT rewrites the extras of an existing one that has the same code.
			PendingIntent resultPendingIntent = PendingIntent.getActivity(
					PopApplication.getContext(),
					gIt.pushId,
					intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			
			notifyBuilder.setContentIntent(resultPendingIntent);
			// The notification is removed once the user taps it.
			notifyBuilder.setAutoCancel(true);
			
			PLog.d(TAG, "getuiPushMsg->info = " + gIt.toJson());
			PLog.d(TAG, "pushId = " + gIt.pushId);
			// 发送Notification，以pushId作为通知id，相同id的通知只显示最新的一个
			mNotifyMgr.notify(gIt.pushId,notifyBuilder.build());
							
		} catch(Exception e) {
			// Any failure while building or posting is only logged; the caller gets no signal.
			PLog.e(TAG, e.getMessage());
		}					
	}
	
	/**
	 * id is the pushId that sendPushNotify passed to notify.
	 */
	public void cancelNotify(int id){
		try {
			mNotifyMgr.cancel(id);
			PLog.i(TAG, "cancel id : " + id);				
	   		 
		} catch (Exception e) {			
			PLog.e(TAG, "exception" + e.getMessage());
		}
	}

	/**
	 * Static and independent of the instance; it always acts through the application context.
	 */
	public static void stopPush() {
		PushManager.getInstance().stopService(PopApplication.getContext());
	}

	public static void resumePush() {
		PushManager.getInstance().turnOnPush(PopApplication.getContext());
	}

	public void cancelAllNotify(){
		try {
			
			mNotifyMgr.cancelAll();
			PLog.i(TAG, "cancelAllNotify");				
	   		 
		} catch (Exception e) {			
			PLog.e(TAG, "exception" + e.getMessage());
		}		
	}		
}
