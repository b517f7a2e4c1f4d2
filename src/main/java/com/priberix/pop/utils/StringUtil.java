package com.priberix.pop.utils;

/**
 * String checks for Version B's screens.
 */
public class StringUtil {

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
