package com.belnelor.RCTCamera.event;

/*
 * Notifies when a preview has ended
 */
public class PreviewStopEvent extends BaseEvent{
    /**
     * Holds no data, like the start event; only its class marks the preview's end.
     */
    public PreviewStopEvent(){
        super();
    }
}
