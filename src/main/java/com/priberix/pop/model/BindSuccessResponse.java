/*
 * Bind result holding one message, which ZXingManager shows as a toast when it is not null.
 */
package com.priberix.pop.model;

public class BindSuccessResponse {
    public String successMsg;
}
