package com.priberix.gacommon.base;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class GAStringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static String trim(String s) {
        return s == null ? null : s.trim();
    }

    public static String firstToUpper(String s) {
        if (isEmpty(s)) {
            return s;
        }
        return s.substring(0, 1).toUpperCase() + s.substring(1);
    }

    /**
     * Parses a JSON object into a map (nested objects become maps, arrays lists); null when the
     * text is empty or not a JSON object.
     */
    public static HashMap<String, Object> jsonStrToMap(String json) {
        if (isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, new TypeToken<HashMap<String, Object>>() {
            }.getType());
        } catch (Exception e) {
            return null;
        }
    }
}
