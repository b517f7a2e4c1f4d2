/*
 * Thin static wrapper over the MobclickAgent analytics SDK. initialization configures the agent;
 * the lifecycle, page and event methods pass their calls straight through to it. Automatic
 * activity duration tracking is turned off, so screens are reported through onPageStart and
 * onPageEnd pairs instead.
 */
package com.priberix.pop.util;

import android.app.Activity;
import android.content.Context;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class ThrdStatisticsAPI {

	public static void initialization(Context ctx) {
		com.umeng.analytics.MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(ctx.getApplicationContext(),"YOUR_UMENG_APPKEY","PRIBERIX_ORIGINAL"));
		MobclickAgent.openActivityDurationTrack(false);
		// 10 * 60 * 1000 = 600000 ms, so a return within ten minutes of leaving counts as the same
		// session.
		MobclickAgent.setSessionContinueMillis(10 * 60 * 1000);
		MobclickAgent.setCatchUncaughtExceptions(true);
		MobclickAgent.setDebugMode(true);
		MobclickAgent.setScenarioType(ctx, MobclickAgent.EScenarioType.E_UM_NORMAL);
	}

	public static void onPause(Activity activity) {
		MobclickAgent.onPause(activity);
	}

	public static void onResume(Activity activity) {
		MobclickAgent.onResume(activity);
	}

	/**
	 * Reports the end of the process to the agent, using the application context.
	 */
	public static void stopSafely(Context context) {
		Context c = context.getApplicationContext();
		MobclickAgent.onKillProcess(c);
	}

	/**
	 * 标识打开某页面
	 */
	public static void onPageStart(Context context, String pageName) {
		MobclickAgent.onPageStart(pageName);
	}

	/**
	 * 标识关闭某页面
	 */
	public static void onPageEnd(Context context, String pageName) {
		MobclickAgent.onPageEnd(pageName);
	}

	/**
	 * 添加事件
	 * @param context
	 * @param id
	 */
	public static void onEvent(Context context, String id) {
		MobclickAgent.onEvent(context, id);
	}

	public static void onEvent(Context context, String id, String label, HashMap<String, String> map) {
		MobclickAgent.onEvent(context, id, map);
	}

	public static void onEvent(Context context, String id, HashMap<String, String> map, int value) {
		// The int is sent as the event's numeric value, together with the map's attributes.
		MobclickAgent.onEventValue(context, id, map, value);
	}

	/**
	 * 获取渠道号
	 * @param context
	 */
	public static String getChannelId(Context context){
		return AnalyticsConfig.getChannel(context);
	}

}
