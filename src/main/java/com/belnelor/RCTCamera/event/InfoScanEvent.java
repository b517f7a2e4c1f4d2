package com.belnelor.RCTCamera.event;

/*
 * Notifies when a QR code or bar code has been found
 */
public class InfoScanEvent extends BaseEvent{
    public String result;

    public InfoScanEvent(String result){
        super();
        // Stored as passed, with no check, so the result may be null or empty.
        this.result=result;
    }
}
