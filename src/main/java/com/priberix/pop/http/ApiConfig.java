/*
 * Holds string result codes; ApiCallback treats only API_CODE_SUCCESS as success.
 */
package com.priberix.pop.http;

public class ApiConfig {

    public static final String API_CODE_SUCCESS = "0000";

    public static final String API_CODE_ERROR_LOCAL = "9999";

}
