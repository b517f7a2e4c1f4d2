/*
 * Copies each generated build constant into a public static field of the same name, starting from
 * the BuildConfig value; unlike the final originals, these fields can be reassigned at run time.
 */
package com.priberix.pop;

public class BuildInfo {
    public static boolean DEBUG = BuildConfig.DEBUG;
    public static String APPLICATION_ID = BuildConfig.APPLICATION_ID;
    public static String BUILD_TYPE = BuildConfig.BUILD_TYPE;
    public static String FLAVOR = BuildConfig.FLAVOR;
    public static int VERSION_CODE = BuildConfig.VERSION_CODE;
    public static String VERSION_NAME = BuildConfig.VERSION_NAME;
    public static String UMENG_APPKEY = BuildConfig.UMENG_APPKEY;
    public static int API_CONFIG = BuildConfig.API_CONFIG;
    public static boolean LOG_DEBUG = BuildConfig.LOG_DEBUG;
}
