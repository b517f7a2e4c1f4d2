/*
 * Persists a UserInfo by reflection in the private "account" SharedPreferences file, one string
 * entry per declared field, and caches the object in memory. update writes the cache and the file
 * together, and getAccount reads the file only when the cache is empty. clear empties both, so the
 * next getAccount builds a UserInfo with every field set to "".
 */
package com.priberix.pop.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.priberix.pop.base.POPApp;
import com.priberix.pop.model.UserInfo;

import java.lang.reflect.Field;

public class AccountPreference {

    private static final String ACCOUNT_PREFERENCE = "account";
    private static AccountPreference mInstance;
    private SharedPreferences mPreferences;
    private UserInfo info;

    private AccountPreference(Context context) {
        mPreferences = context.getSharedPreferences(ACCOUNT_PREFERENCE, Context.MODE_PRIVATE);
    }

    /**
     * Created lazily on the first call from POPApp's context; the second null check inside the
     * lock keeps two threads from each building an instance.
     */
    public static AccountPreference getInstance() {
        if (mInstance == null) {
            synchronized (AccountPreference.class) {
                if (mInstance == null) {
                    mInstance = new AccountPreference(POPApp.context);
                }
            }
        }
        return mInstance;
    }

    public void update(UserInfo ui) {
        info = ui;
        SharedPreferences.Editor editor = mPreferences.edit();
        try {
            Class<?> textBeanClass = Class.forName(ui.getClass().getName());
            Field[] fields = textBeanClass.getDeclaredFields();
            for (Field field : fields) {
                // Concatenating with "" turns each value into text, so a null field is stored as
                // "null". If a field throws, the loop stops, but apply below still saves the
                // entries already put.
                editor.putString(field.getName(), field.get(ui) + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        editor.apply();
    }

    public UserInfo getAccount() {
        if (info == null) {
            info = new UserInfo();
            try {
                Class<?> textBeanClass = Class.forName(info.getClass().getName());
                Field[] fields = textBeanClass.getDeclaredFields();
                for (Field field : fields) {
                    if (!field.isSynthetic()) {
                        field.set(info, mPreferences.getString(field.getName(), ""));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return info;
    }

    public void clear() {
        info = null;
        mPreferences.edit().clear().apply();
    }
}
