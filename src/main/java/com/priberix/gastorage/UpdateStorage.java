/*
 * Process-wide singleton over the private "update_storage" SharedPreferences. getInstance creates
 * it lazily under the class lock. It reads the preferences through the application context, so any
 * Context may be passed.
 */
package com.priberix.gastorage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The hot update's polling settings.
 */
public class UpdateStorage {
    private static UpdateStorage instance;
    private final SharedPreferences preferences;

    private UpdateStorage(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("update_storage", Context.MODE_PRIVATE);
    }

    public static synchronized UpdateStorage getInstance(Context context) {
        if (instance == null) {
            instance = new UpdateStorage(context);
        }
        return instance;
    }

    public long getLong(String key) {
        // A key that was never set reads as 0.
        return preferences.getLong(key, 0);
    }

    public void setLong(String key, long value) {
        // apply writes to disk asynchronously, but getLong sees the new value at once.
        preferences.edit().putLong(key, value).apply();
    }

    public void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
