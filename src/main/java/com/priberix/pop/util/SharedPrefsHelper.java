/*
 * Static key-value store over one SharedPreferences file named by mPreferenceName, with typed
 * setters and getters plus helpers to remove keys, clear the file and keep the last foreground
 * time. Every write opens its own editor and goes through commitOrApply, so each call persists a
 * single change on its own. The preferences object is fetched once and cached. mPreferenceName
 * must therefore be set before the first read or write; changing it later has no effect.
 */
package com.priberix.pop.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.priberix.pop.PopApplication;

import java.util.Iterator;
import java.util.Map;

public class SharedPrefsHelper {
	private static final String TAG = SharedPrefsHelper.class.getSimpleName();

	/**
	 * Read only once, at the first getPreference call; after that the cached preferences ignore
	 * it.
	 */
	protected static String mPreferenceName;
	private static Context mContext;

	/**
	 * Cached on first use and shared by every static accessor.
	 */
	private static SharedPreferences preferences;

	public static SharedPreferences getPreference() {
		if(preferences == null) {
			preferences = getContext().getSharedPreferences(mPreferenceName, Context.MODE_PRIVATE);
		}
		return preferences;
	}

	/**
	 * Falls back to the application context while mContext is null.
	 */
	protected static Context getContext(){
		if(mContext == null) {
			return PopApplication.getContext();
		} else {
			return mContext;
		}
	}

	public static void setKeyValue(String name, String value) {
		SharedPreferences.Editor editor = getPreference().edit();
		editor.putString(name, value);
		commitOrApply(editor);
	}

	public static void setKeyValue(String name, boolean value) {
		SharedPreferences.Editor editor = getPreference().edit();
		editor.putBoolean(name, value);
		commitOrApply(editor);
	}

	public static void setKeyValue(String name, int value) {
		SharedPreferences.Editor editor = getPreference().edit();
		editor.putInt(name, value);
		commitOrApply(editor);
	}

	public static void setKeyValue(String name, long value) {
		SharedPreferences.Editor editor = getPreference().edit();
		editor.putLong(name, value);
		commitOrApply(editor);
	}

	protected static void setKeyValue(String name, float value) {
		SharedPreferences.Editor editor = getPreference().edit();
		editor.putFloat(name, value);
		commitOrApply(editor);
	}

	/**
	 * Each entry is written according to its runtime type: String, Integer, Boolean, Float or
	 * Long. Any other type, such as Double, is skipped silently. Every entry triggers its own
	 * apply, so a map with 3 entries produces 3 separate writes.
	 */
	protected void writeMap(Map<String, Object> map) {
		Map.Entry<String, Object> tempMap;
		Iterator<Map.Entry<String, Object>> iterator = map.entrySet().iterator();
		while (iterator.hasNext()) {
			tempMap = iterator.next();
			if (tempMap.getValue() instanceof String) {
				setKeyValue(tempMap.getKey().toString(), tempMap.getValue()
						.toString());
			} else if (tempMap.getValue() instanceof Integer) {
				setKeyValue(tempMap.getKey().toString(), Integer.parseInt(
						tempMap.getValue().toString()));
			} else if (tempMap.getValue() instanceof Boolean) {
				setKeyValue(tempMap.getKey().toString(), Boolean
						.parseBoolean(tempMap.getValue().toString()));
			} else if (tempMap.getValue() instanceof Float) {
				setKeyValue(tempMap.getKey().toString(), Float
						.parseFloat(tempMap.getValue().toString()));
			} else if (tempMap.getValue() instanceof Long) {
				setKeyValue(tempMap.getKey().toString(),
						Long.parseLong(tempMap.getValue().toString()));
			}
		}
	}

	protected static float getValueFloat(String key, float defValue) {
		return getPreference().getFloat(key, defValue);
	}

	/**
	 * A missing key reads as false.
	 */
	public static boolean getValueBoolean(String key) {
		return getPreference().getBoolean(key, false);
	}
	
	protected static boolean getValueBoolean(final String key,
			final boolean defValue) {
		return getPreference().getBoolean(key, defValue);
	}

	public static int getValueInt(final String key, final int defValue) {
		return getPreference().getInt(key, defValue);
	}

	public static long getValueLong(final String key, final long defValue) {
		return getPreference().getLong(key, defValue);
	}

	/**
	 * A missing key yields null.
	 */
	public static String getValue(final String key) {
		return getValue(key, null);
	}

	public static String getValue(final String key, final String defValue) {
		return getPreference().getString(key, defValue);
	}

	protected static void removeValue(String key) {

		SharedPreferences.Editor editor = getPreference().edit();
		editor.remove(key);
		commitOrApply(editor);
	}

	protected static void clear() {
		SharedPreferences.Editor editor = getPreference().edit();
		editor.clear();
		commitOrApply(editor);
	}


	/**
	 * apply updates memory at once and writes to disk asynchronously with no result. commit, used
	 * below API 9, writes synchronously on the calling thread.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private static void commitOrApply(final SharedPreferences.Editor editor) {
		// A null editor is ignored, so nothing is written.
		if (editor != null) {
			if (hasGingerbread()) {
				editor.apply();
			} else {
				editor.commit();
			}
		}
	}

	private static boolean hasGingerbread() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}


	/**
	 * Stored under "last_app_forground_time". getLastResumeTime returns 0 until this has been
	 * called once.
	 */
	public static void setLastResumeTime(long time){
		setKeyValue("last_app_forground_time",time);
	}

	public static long getLastResumeTime() {
		return getValueLong("last_app_forground_time", 0);
	}
}
