package com.priberix.pop;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.priberix.pop";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "PRIBERIX_PRD";
  public static final int VERSION_CODE = 4005;
  public static final String VERSION_NAME = "4.0.5";
  public static final String UMENG_APPKEY = "YOUR_UMENG_APPKEY";
  public static final boolean LOG_DEBUG = false;
  public static final int API_CONFIG = 1001;
}
