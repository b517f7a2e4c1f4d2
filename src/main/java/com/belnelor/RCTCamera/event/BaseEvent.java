/*
 * Empty common supertype extended by the scan-result, preview-start and preview-stop event
 * classes.
 */
package com.belnelor.RCTCamera.event;

public class BaseEvent {
    public BaseEvent(){}
}
