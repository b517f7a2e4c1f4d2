/*
 * Holds shared string constants: two package-prefixed values for location success and failure, and
 * three keys whose values equal their own names.
 */
package com.priberix.pop.global;

/**
 * Description: 常量类
 */
public class Constants {
    public static final String LOCATION_SUCESS = "com.priberix.pop.sucess";
    public static final String LOCATION_FAIL = "com.priberix.pop.fail";

    public static final String LATITUDE = "LATITUDE";
    public static final String LONGITUDE = "LONGITUDE";
    public static final String POI_ADDRESS = "POI_ADDRESS";
}
