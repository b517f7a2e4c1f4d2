package com.belnelor.RCTCamera.event;

/*
 * Notifies when a preview has started
 */
public class PreviewStartEvent extends BaseEvent{
    /**
     * Carries no fields; receivers can tell this event apart only by its type.
     */
    public PreviewStartEvent(){
        super();
    }
}
