/*
 * Extra fields nested in a push message's extras object, filled by fastjson from the payload.
 */
package com.priberix.pop.getui;

public class PushMsgExtra extends BaseDto
{
    public String allotStatus;
    public long orderId;
    public String message;
    public int type;
    public String allotTaskId;
    public int pickStatus;
    public String data;

    public PushMsgExtra()
    {
        super();
    }
}
