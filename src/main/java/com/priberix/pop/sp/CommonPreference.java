package com.priberix.pop.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.priberix.pop.base.POPApp;

/**
 * Plain key/value settings in the private "common" preferences file: saved account ("acc"; "pwd"
 * is kept empty), the last location fix and flags. Built on POPApp.context, so the application
 * must be created first. AccountPreference.clear does not touch this file.
 */
public class CommonPreference {

    private static final String COMMON_PREFERENCE = "common";

    private static SharedPreferences prefs() {
        return POPApp.context.getSharedPreferences(COMMON_PREFERENCE, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void saveString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void saveBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }
}
